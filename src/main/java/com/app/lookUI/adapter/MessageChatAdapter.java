/*
 * Backs a chat list view with a list of Message objects. getItemViewType maps each message's
 * msgType to a row kind, and getView inflates the matching layout, caches its child views in a
 * ViewHolder and hands the row to a bind method for text, voice, image or video, gift or
 * cancelled-video content. Messages added locally are tracked by list position, so later send
 * results can update their state (setSendMsgType) or drop them once the server returns the same
 * text (clearLocSendMessage). Voice playback runs through the owning ChatMessageActivity (play,
 * stop, release), while the adapter tracks which row is playing and drives its icon animation;
 * playback events come back through the AudioPlayerListener methods. The HttpCallback methods show
 * and dismiss the activity's loading dialog around requests started with this adapter as callback.
 */
package com.app.lookUI.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.storage.SettingsPreferences;
import com.app.voice.VoiceFileManager;
import com.app.db.DbManager;
import com.app.entity.model.Image;
import com.app.entity.model.Message;
import com.app.entity.model.User;
import com.app.lookUI.activity.ChatMessageActivity;
import com.app.lookUI.activity.ImagePreviewActivity;
import com.app.lookUI.activity.SpaceInfoActivity;
import com.app.lookUI.activity.VideoActivity;
import com.app.lookUI.fragment.ChatListContentFragment;
import com.app.e.PayListener;
import com.app.widget.SmileyParser;
import com.base.listener.AudioPlayerListener;
import com.base.util.LogUtil;
import com.base.util.cache.CacheUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.date.DateUtils;
import com.base.util.image.ImageDisplayHelper;
import com.base.util.image.ImageFileUtil;
import com.base.util.text.StringUtils;
import com.base.widget.InsertPictureDialog;
import com.base.widget.LoadingDialog;
import com.base.widget.RecyclingImageView;
import com.wbtech.ums.a_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 聊天的adapter 1.纯文本显示 2.图片显示 3.语音及显示
 */
public class MessageChatAdapter extends BaseAdapter implements AudioPlayerListener,
        HttpCallback {
    /**
     * Log tag used by the Log.i calls in the avatar click path and in setUserHeader.
     */
    private String TAG = MessageChatAdapter.class.getSimpleName();
    /**
     * Reported by getViewTypeCount. The positive type ids that getItemViewType returns (1 to 5, 9
     * and 10) are all below it.
     */
    private static final int ITEMCOUNT = 11;
    private LayoutInflater mInflater;
    private ArrayList<Message> listMessage;
    private ChatMessageActivity context;
    private Bitmap defaultBitmapGift = null;
    /**
     * List position of the voice row whose clip was last started, or -1 before any start. The
     * voice click listener sets it from the row's tag_position tag. bindVoiceTypeData compares
     * against it so a row that scrolls back into view gets its playing animation back.
     */
    private int currentPlayVoicePosition = -1;
    /**
     * Animation of the voice row now playing. It is shared by bindVoiceTypeData, the voice click
     * listener and stopAudio, and each of them stops it or replaces it.
     */
    private AnimationDrawable currentAnimDrawable;
    /**
     * Icon view of the received voice row that currently carries the play animation. It is put
     * back to defaultDrawable when playback stops or another row starts.
     */
    private ImageView currentPlayAnimView;
    /**
     * Sent-row counterpart of currentPlayAnimView. It is put back to defaultRightDrawable instead.
     */
    private ImageView currentRightPlayAnimView;
    /**
     * Idle background for received voice icons. It is restored whenever their animation stops.
     */
    private Drawable defaultDrawable;
    /**
     * List positions of messages added by sendMsg or queued again by a retry click. setSendMsgType
     * and clearLocSendMessage find messages through these numbers, not through references. Any
     * insert or removal in listMessage before such a position changes which message the number
     * points at.
     */
    private ArrayList<Integer> locSendMessageIndexs = new ArrayList<Integer>();// 存储本地添加的message数据，add方法后添加记录
    /**
     * The other party in the chat, taken from the constructor. Received rows are bound against
     * this user.
     */
    private User comMember = null; // 聊天用户成员
    /**
     * The signed-in user from the application object, used for sent rows. It can be null and is
     * fetched again on avatar clicks.
     */
    private User toMember = null; // 聊天用户成员
    /**
     * Target size for avatar image loads in setUserHeader. It comes from the
     * message_user_image_width and _height dimensions.
     */
    private int imageWidht = 0;
    private int imageHeight = 0;
    /**
     * Placeholder avatar for sent rows. defaultLeftBitmap is the placeholder for received rows and
     * is decoded from the same resource.
     */
    private Bitmap defaultBitmap = null;
    private Bitmap defaultLeftBitmap = null;
    /**
     * Placeholder shown in image message rows until the real picture is loaded.
     */
    private Bitmap defaultMsgImageBitmap = null;
    private Bitmap playBitmap = null;
    private int msgImageW = 0;
    private int msgImageH = 0;
    private int defaultWidth = 0;
    private int defaultHeight = 0;
    private Drawable defaultRightDrawable;
    /**
     * Type of the voice row clicked last. stopAudio uses it to pick which icon view to reset and
     * which idle drawable to give it.
     */
    private int mMsgType = 0;
    private SmileyParser mSmileyParser;
    /**
     * Set to 1 just before the crop dialog opens, and passed on to upload when the user picks an
     * image.
     */
    private int returnUploadType = -1;
    /**
     * Unlock flag for other users' avatars. While it equals 1, setUserHeader loads their real
     * pictures and a tap opens their space page. Otherwise a tap opens the pay dialog. It starts
     * at 0 and is changed by setIsShowIcon or by a successful payment.
     */
    private int isShowIcon;

    /**
     * Row kinds, compared directly with Message.getMsgType(). The cancelled-video row uses the
     * bare literal -2 instead of a constant here, and getItemViewType shows any other unknown type
     * as a received text row.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 1;// 收到的文本消息
        int IMVT_TO_MSG = 2;// 自己发送出去的文本消息
        int IMVT_COM_VOICE_MSG = 3;// 收到的语音消息
        int IMVT_TO_VOICE_MSG = 4;// 自己发送出去的语音消息
        int IMVT_COM_IMAGE_MSG = 5;// 收到的图片消息

        int IMVT_COM_GIFT_MSG = 9;// 收到的礼物消息
        int IMVT_TO_GIFT_MSG = 10;// 发送出去的礼物消息
    }


    /**
     * Decodes the default bitmaps and reads the dimensions once here, so binding a row never
     * decodes resources. Because the constructor registers the adapter with the activity, the
     * activity passed in must be ready to accept a listener.
     */
    public MessageChatAdapter(ChatMessageActivity context, User comMember) {
        mInflater = LayoutInflater.from(context);
        listMessage = new ArrayList<Message>();
        this.context = context;
        // Static voice icons used as idle backgrounds: receive style for left rows, send style for
        // right rows.
        defaultDrawable = context.getResources().getDrawable(
                AppResources.DrawableRes.receive_voice_icon_3);
        defaultRightDrawable = context.getResources().getDrawable(
                AppResources.DrawableRes.send_voice_icon_3);
        // 默认图片大小
        imageWidht = (int) context.getResources().getDimension(
                AppResources.ResDimen.message_user_image_width);
        imageHeight = (int) context.getResources().getDimension(AppResources.ResDimen.message_user_image_height);
        mSmileyParser = SmileyParser.getInstance(context);
        playBitmap = BitmapFactory.decodeResource(context.getResources(),
                AppResources.DrawableRes.uvv_itv_player_play);
        this.comMember = comMember;
        // Null when nobody is signed in. UserIconClick tries to fetch it again at click time.
        toMember = LookApplication.getInstance().getUser();
        // 获取默认的图片领域
        defaultMsgImageBitmap = BitmapFactory.decodeResource(
                context.getResources(), AppResources.DrawableRes.msg_image_bg);
        defaultBitmapGift = BitmapFactory.decodeResource(context
                .getResources(), AppResources.DrawableRes.msg_image_bg);
        // 获取默认的头像
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                AppResources.DrawableRes.default_head_round);
        defaultLeftBitmap = BitmapFactory.decodeResource(context.getResources(),
                AppResources.DrawableRes.default_head_round);
        // Registers this adapter so the activity can report playback completion, errors and resets
        // through the AudioPlayerListener methods below.
        context.setPlaySoundListener(this);
        // One third of what remains of the screen width after 150dp. Example: 1080 px wide at
        // density 3 gives 150dp = 450 px, and (1080 - 450) / 3 = 210 px. The height is set to the
        // same value.
        defaultWidth = (SettingsPreferences.getInstance().getScreenWidth()
                - (int) ImageFileUtil.toDimensionPx(context,
                TypedValue.COMPLEX_UNIT_DIP, 150.0F)) / 3;
        defaultHeight = defaultWidth;
        msgImageW = (int) context.getResources().getDimension(
                AppResources.ResDimen.image_msg_w);
        msgImageH = (int) context.getResources().getDimension(
                AppResources.ResDimen.image_msg_h);
    }

    /**
     * Appends to the current list instead of replacing it. A null or empty argument leaves the
     * list unchanged. Nothing is redrawn here, so the caller must call notifyDataSetChanged.
     */
    public void setData(List<Message> data) {
        if (listMessage == null) {
            listMessage = new ArrayList<Message>();
        }
        if (data != null && data.size() > 0) {
            listMessage.addAll(data);
        }
    }

    /**
     * Returns the adapter's own list object, so changes made by the caller alter what the adapter
     * shows.
     */
    public ArrayList<Message> getData() {
        return listMessage;
    }

    /**
     * @description 加载更多之后的数据
     */
    public void loadMore(List<Message> newList) {
        // Puts an older page in front of the current rows. Example: current [C, D] and newList [A,
        // B] give [A, B, C, D], so every existing row's position grows by newList.size(), here by
        // 2. A null argument changes nothing. No redraw is triggered here.
        if (newList != null) {
            ArrayList<Message> newArrayList = new ArrayList<Message>();
            newArrayList.addAll(listMessage);
            listMessage.clear();
            listMessage.addAll(newList);
            listMessage.addAll(newArrayList);

        }
    }


    /**
     * @description 将用户发送的文本消息加入到数据集合中
     */
    public void sendMsg(Message msg) {
        // contains relies on Message.equals. A message that is already present is ignored, and no
        // second position is recorded for it.
        if (!listMessage.contains(msg)) {
            listMessage.add(msg);
            // Records the position of the message just appended, which is the last element.
            locSendMessageIndexs.add(listMessage.size() - 1);// 添加索引
            notifyDataSetChanged();
        }
    }

    /**
     * Gives a new send state to the first tracked message that is still in state 1 (sending), then
     * stops. Per the inline comments, 3 means failed and 4 means succeeded. Only those two values
     * are written to the database. A message set to 4 is taken out of the list, because the
     * server's copy is expected to take its place.
     */
    public void setSendMsgType(int type) {
        if (locSendMessageIndexs != null && listMessage.size() > 0) {
            int size = locSendMessageIndexs.size();
            for (int i = 0; i < size; i++) {
                int index = locSendMessageIndexs.get(i);
                if (LogUtil.isDebug) {
                    LogUtil.info("本地添加的数据所在index " + index);
                }
                // Skips tracked positions that now lie past the end of the list, for example after
                // removals or clearData.
                if (index < listMessage.size()) {
                    Message msg = listMessage.get(index);
                    // 1: 发送中
                    if (msg.getSendType() == 1) {
                        msg.setSendType(type);
                        // 3: 发送失败, 4: 发送成功 --> 修改数据库信息
                        if (type == 3 || type == 4) {
                            DbManager.getDefaultInstance().updateSendType(msg.getId(), type);
                        }
                        if (type == 4) {
                            listMessage.remove(msg);
                        }
                        notifyDataSetChanged();
                        // Stops after one match, so each call changes at most one message, even
                        // when several are sending.
                        break;
                    }
                }
            }
        }
    }

    /**
     * @description 移除已由服务器返回的本地添加的消息
     */
    public synchronized void clearLocSendMessage(ArrayList<Message> newList) {
        // Drops local text copies that the server has now returned. Each tracked position that
        // points at a locally created text message (isLocationText) is checked against newList by
        // exact content. On a match, both the message and its position are marked. Example:
        // tracked [5], listMessage[5] has content "hi" and newList contains "hi", so that element
        // is removed and the tracked list becomes empty. Removal waits until the scan ends so the
        // positions stay valid while it runs. Nothing is redrawn here.
        if (newList != null && newList.size() != 0 && locSendMessageIndexs != null
                && locSendMessageIndexs.size() > 0 && listMessage.size() > 0) {
            // Locks the tracking list and then the message list inside the method-level lock on
            // the adapter. Any other code that takes these locks must take them in the same order.
            synchronized (locSendMessageIndexs) {
                List<Integer> removeLocIndexs = new ArrayList<Integer>();
                List<Message> removeLocMsgs = new ArrayList<Message>();
                for (int index : locSendMessageIndexs) {
                    synchronized (listMessage) {
                        if (index < listMessage.size()) {
                            Message locMsg = listMessage.get(index);
                            if (locMsg.isLocationText()) {
                                for (Message msg : newList) {
                                    if (msg != null) {
                                        if (LogUtil.isDebug) {
                                            LogUtil.info("clearLocSendMessage index " + index
                                                    + ", message content--> " + locMsg.getContent()
                                                    + ", new message content--> " + msg.getContent());
                                        }
                                        if (locMsg.getContent().equals(msg.getContent())) {
                                            // 从本地的数据结合中移除 (after the loop, so the stored indexes still hold)
                                            removeLocMsgs.add(locMsg);
                                            removeLocIndexs.add(index);
                                            // One matching server message is enough for each local
                                            // message.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Removes by object, not by index, so removing one message does not change which
                // element a later removal hits.
                for (Message locMsg : removeLocMsgs) {
                    listMessage.remove(locMsg);
                }
                // 移除本地索引add记录
                locSendMessageIndexs.removeAll(removeLocIndexs);
            }

            if (LogUtil.isDebug) {
                LogUtil.info("clearLocSendMessage locSendMessageIndexs size "
                        + locSendMessageIndexs.size());
            }
        }
    }

    @Override
    public int getCount() {
        // Reports zero rows if the list is null.
        return listMessage != null ? listMessage.size() : 0;
    }

    @Override
    public Message getItem(int position) {
        // A position past the end gives null. Callers that use the result without a check rely on
        // valid positions.
        return listMessage != null && position < listMessage.size() ? listMessage
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever rows are put in front by loadMore.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < listMessage.size()) {
            Message message = listMessage.get(position);
            if (message != null) {
                int messageType = message.getMsgType();
                if (LogUtil.isDebug) {
                    LogUtil.debug("listMessage messageType = " + messageType + ", content = "
                            + message.getContent());
                }
                switch (messageType) {
                    case -2:
                        return -2;

                    case IMsgViewType.IMVT_COM_MSG:
                        return IMsgViewType.IMVT_COM_MSG;

                    case IMsgViewType.IMVT_TO_MSG:
                        return IMsgViewType.IMVT_TO_MSG;

                    case IMsgViewType.IMVT_COM_VOICE_MSG:
                        return IMsgViewType.IMVT_COM_VOICE_MSG;

                    case IMsgViewType.IMVT_TO_VOICE_MSG:
                        return IMsgViewType.IMVT_TO_VOICE_MSG;

                    case IMsgViewType.IMVT_COM_IMAGE_MSG:
                        return IMsgViewType.IMVT_COM_IMAGE_MSG;

                    case IMsgViewType.IMVT_COM_GIFT_MSG:
                        return IMsgViewType.IMVT_COM_GIFT_MSG;
                    case IMsgViewType.IMVT_TO_GIFT_MSG:
                        return IMsgViewType.IMVT_TO_GIFT_MSG;
                }

                return IMsgViewType.IMVT_COM_MSG;
            }
        }
        return -1;
    }

    /**
     * Must be larger than every non-negative id that getItemViewType can return, because the list
     * keeps recycled views separately for each type.
     */
    @Override
    public int getViewTypeCount() {

        return ITEMCOUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取消息的类型
        int viewType = getItemViewType(position);
        if (viewType != -1) {
            Message item = getItem(position);
            ViewHolder holder = null;
            if (null == convertView) {
                // The cancelled-video layout has just a time and a content field. It has no avatar
                // or send status.
                if (viewType == -2) {
                    convertView = mInflater.inflate(
                            AppResources.LayoutRes.message_chat_item_video_cancel, null);
                    holder = new ViewHolder();
                    holder.sendTime = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_send_time);
                    holder.sendContent = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_content);
                } else if (viewType == IMsgViewType.IMVT_COM_MSG) {
                    // 初始化--收到的文本消息
                    convertView = mInflater.inflate(
                            AppResources.LayoutRes.message_chat_item_text_left, null);
                    // Received text rows have a tail text for the message hint. Sent rows have no
                    // tail but have the three send-status views.
                    holder = new ViewHolder();
                    holder.sendTime = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_send_time);
                    holder.sendContent = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_content);
                    holder.userImage = (RecyclingImageView) convertView
                            .findViewById(AppResources.IdRes.message_member_image);
                    holder.msgTail = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_tail);
                } else if (viewType == IMsgViewType.IMVT_TO_MSG) {
                    // 初始化--自己发送的文本消息
                    convertView = mInflater.inflate(
                            AppResources.LayoutRes.message_chat_item_text_right, null);
                    holder = new ViewHolder();
                    holder.sendTime = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_send_time);
                    holder.userImage = (RecyclingImageView) convertView
                            .findViewById(AppResources.IdRes.message_member_image);
                    holder.sendContent = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_content);
                    holder.sendFailureIcon = (ImageView) convertView
                            .findViewById(AppResources.IdRes.btn_message_send_failure);
                    holder.sendSuccessIcon = (TextView) convertView
                            .findViewById(AppResources.IdRes.tv_message_send_success);// 发送状态
                    holder.sendMsgProgress = (ProgressBar) convertView
                            .findViewById(AppResources.IdRes.send_message_progress);// 进度条
                } else if (viewType == IMsgViewType.IMVT_COM_VOICE_MSG) {
                    // 初始化--收到的语音消息

                    convertView = mInflater.inflate(
                            AppResources.LayoutRes.message_chat_item_voice_left, null);
                    // Received voice rows add the unread dot. The sent voice layout has no unread
                    // dot, and its icon has a different id.
                    holder = new ViewHolder();
                    holder.sendTime = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_send_time);
                    holder.userImage = (RecyclingImageView) convertView
                            .findViewById(AppResources.IdRes.message_member_image);
                    holder.sendContent = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_voice_content);
                    holder.voiceTime = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_voice_time);
                    holder.voiceIcon = (ImageView) convertView
                            .findViewById(AppResources.IdRes.iv_voice_icon);

                    holder.unreadMessages = (ImageView) convertView
                            .findViewById(AppResources.IdRes.unread_voice_messages);
                    holder.msgTail = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_tail);
                } else if (viewType == IMsgViewType.IMVT_TO_VOICE_MSG) {
                    // 初始化--自己发送的语音消息
                    convertView = mInflater.inflate(
                            AppResources.LayoutRes.message_chat_item_voice_right, null);
                    holder = new ViewHolder();
                    holder.sendTime = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_send_time);
                    holder.userImage = (RecyclingImageView) convertView
                            .findViewById(AppResources.IdRes.message_member_image);
                    holder.sendContent = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_voice_content);
                    holder.voiceTime = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_voice_time);
                    holder.voiceIcon = (ImageView) convertView
                            .findViewById(AppResources.IdRes.message_chat_voice_icon);// 图标
                    holder.sendFailureIcon = (ImageView) convertView
                            .findViewById(AppResources.IdRes.btn_message_send_failure);
                    holder.sendSuccessIcon = (TextView) convertView
                            .findViewById(AppResources.IdRes.tv_message_send_success);
                    holder.sendMsgProgress = (ProgressBar) convertView
                            .findViewById(AppResources.IdRes.send_message_progress);
                } else if (viewType == IMsgViewType.IMVT_COM_IMAGE_MSG) {
                    // 初始化--收到的图片消息
                    convertView = mInflater.inflate(
                            AppResources.LayoutRes.message_chat_item_image_text_left, null);
                    // Image rows add the picture, the video mask and the content layout, but have
                    // no send-status views.
                    holder = new ViewHolder();
                    holder.sendTime = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_send_time);
                    holder.userImage = (RecyclingImageView) convertView
                            .findViewById(AppResources.IdRes.message_member_image);
                    holder.sendContent = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_image_content);
                    holder.image_msg = (ImageView) convertView
                            .findViewById(AppResources.IdRes.iv_image_msg_image);
                    holder.imageMask = (ImageView) convertView
                            .findViewById(AppResources.IdRes.iv_mask);
                    holder.message_chat_content_layout = (LinearLayout) convertView
                            .findViewById(AppResources.IdRes.message_chat_image_content_layout);
                } else if (viewType == IMsgViewType.IMVT_COM_GIFT_MSG) {
                    convertView = mInflater.inflate(
                            AppResources.LayoutRes.message_chat_item_gift_text_left, null);
                    holder = new ViewHolder();
                    holder.sendTime = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_send_time);
                    holder.userImage = (RecyclingImageView) convertView
                            .findViewById(AppResources.IdRes.message_member_image);
                    holder.giftImage = (ImageView) convertView.findViewById(AppResources.IdRes.iv_msg_chat_img_gift);
                    holder.sendContent = (TextView) convertView
                            .findViewById(AppResources.IdRes.tv_msg_chat_content_gift);
                    holder.msgTail = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_tail);
                } else if (viewType == IMsgViewType.IMVT_TO_GIFT_MSG) {
                    convertView = mInflater.inflate(
                            AppResources.LayoutRes.message_chat_item_gift_right, null);
                    holder = new ViewHolder();
                    holder.sendTime = (TextView) convertView
                            .findViewById(AppResources.IdRes.message_chat_send_time);
                    holder.userImage = (RecyclingImageView) convertView
                            .findViewById(AppResources.IdRes.message_member_image);
                    holder.giftImage = (ImageView) convertView.findViewById(AppResources.IdRes.iv_msg_chat_img_gift);
                    holder.sendContent = (TextView) convertView
                            .findViewById(AppResources.IdRes.tv_msg_chat_content_gift);
                    holder.sendFailureIcon = (ImageView) convertView
                            .findViewById(AppResources.IdRes.btn_message_send_failure);
                    holder.sendSuccessIcon = (TextView) convertView
                            .findViewById(AppResources.IdRes.tv_message_send_success);
                    holder.sendMsgProgress = (ProgressBar) convertView
                            .findViewById(AppResources.IdRes.send_message_progress);
                }

                // holder stays null when the type matched no branch above. Then there is no
                // convertView either, and nothing is tagged.
                if (convertView != null) {
                    convertView.setTag(holder);
                }
            } else {
                // The recycled view comes from this same type's pool, so its tag holds a holder
                // with the fields this branch needs.
                holder = (ViewHolder) convertView.getTag();
            }
            if (viewType == -2) {
                bindCancelVideoMsg(holder, item, comMember, position,
                        viewType);
            } else if (viewType == IMsgViewType.IMVT_COM_MSG) {
                // Shows the message hint under the bubble, or hides the tail. Hiding it matters
                // because a recycled row may still show an older hint.
                String msgTail = item.getMsgHint();
                if (!StringUtils.isEmpty(msgTail)) {
                    holder.msgTail.setText(msgTail);
                    holder.msgTail.setVisibility(View.VISIBLE);
                } else {
                    holder.msgTail.setVisibility(View.GONE);
                }

                // Resets the avatar to the placeholder before the asynchronous load starts, so a
                // recycled row never shows the previous user's face in the meantime.
                holder.userImage.setImageBitmap(defaultLeftBitmap);
                bindTextTypeData(position, holder.sendTime, holder.sendContent,
                        holder.userImage, item, comMember,
                        viewType);
            } else if (viewType == IMsgViewType.IMVT_TO_MSG) {
                holder.userImage.setImageBitmap(defaultBitmap);
                bindTextTypeData(position, holder.sendTime, holder.sendContent,
                        holder.userImage, item, toMember,
                        viewType);
                // State 1 shows the progress bar and state 3 shows the tappable failure icon.
                // Every other value, including 4, shows the success label.
                switch (item.getSendType()) {
                    case 1:// 发送中
                        holder.sendFailureIcon.setVisibility(View.GONE);
                        holder.sendMsgProgress.setVisibility(View.VISIBLE);
                        holder.sendSuccessIcon.setVisibility(View.GONE);
                        break;

                    case 3:// 发送失败
                        holder.sendFailureIcon.setVisibility(View.VISIBLE);
                        holder.sendSuccessIcon.setVisibility(View.GONE);
                        holder.sendMsgProgress.setVisibility(View.GONE);
                        // Stores the message and its position on the icon so the listener reads
                        // them when tapped, not from values captured when the row was bound.
                        holder.sendFailureIcon.setTag(item);
                        holder.sendFailureIcon.setTag(AppResources.IdRes.tag_msg_position, position);
                        // A tap acts only if the message is still failed (3). It sets the message
                        // to sending (1) in memory and redraws, stores 2 in the database, and
                        // records the position again so a later setSendMsgType can find it. It
                        // then sends the text again through the chat list fragment found in the
                        // activity's container.
                        holder.sendFailureIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                a_2.e(context, "chatSendFailureIconClick");// 发送失败图标点击
                                // 点击失败的图标的处理
                                Object object = v.getTag();
                                if (object instanceof Message) {
                                    Message msg = (Message) object;
                                    if (msg.getSendType() == 3) {
                                        msg.setSendType(1);
                                        notifyDataSetChanged();
                                        // The database gets 2 here, while the message in memory
                                        // holds 1.
                                        DbManager.getDefaultInstance().updateSendType(msg.getId(), 2);
                                        // 添加到过滤数据集合中
                                        locSendMessageIndexs.add((Integer) v.getTag(AppResources.IdRes.tag_msg_position));
                                        // 发送文本消息
                                        ChatListContentFragment chatListFragment = (ChatListContentFragment) context
                                                .getSupportFragmentManager().findFragmentById(
                                                        AppResources.IdRes.chat_list_fragment_container);
                                        chatListFragment.sendMsgToServer(msg.getContent());
                                    }
                                }
                            }
                        });
                        break;

                    default:
                        holder.sendSuccessIcon.setVisibility(View.VISIBLE);
                        holder.sendFailureIcon.setVisibility(View.GONE);
                        holder.sendMsgProgress.setVisibility(View.GONE);
                        break;
                }

            } else if (viewType == IMsgViewType.IMVT_COM_VOICE_MSG
                    && item.getSendType() != 4) {//语音消息
                String msgTail = item.getMsgHint();
                if (!StringUtils.isEmpty(msgTail)) {
                    holder.msgTail.setText(msgTail);
                    holder.msgTail.setVisibility(View.VISIBLE);
                } else {
                    holder.msgTail.setVisibility(View.GONE);
                }
                holder.userImage.setImageBitmap(defaultLeftBitmap);
                holder.voiceIcon.setVisibility(View.VISIBLE);
                bindVoiceTypeData(position, holder.sendTime,
                        holder.sendContent, holder.voiceTime,
                        holder.unreadMessages, holder.userImage,
                        holder.voiceIcon, null, item,
                        comMember, viewType);
            } else if (viewType == IMsgViewType.IMVT_TO_VOICE_MSG) {
                holder.userImage.setImageBitmap(defaultBitmap);
                holder.voiceIcon.setVisibility(View.VISIBLE);
                // Passes null for the unread dot and the left icon. bindVoiceTypeData treats a
                // null unread dot as the sign of a sent row.
                bindVoiceTypeData(position, holder.sendTime,
                        holder.sendContent, holder.voiceTime, null,
                        holder.userImage, null, holder.voiceIcon,
                        item, toMember, viewType);

                switch (item.getSendType()) {
                    case 1:// 发送中
                        // The clip length is hidden while the clip is sending or has failed, and
                        // shown again once it is sent.
                        holder.voiceTime.setVisibility(View.GONE);// 录音消息--发送中会隐藏录音时间
                        holder.sendMsgProgress.setVisibility(View.VISIBLE);
                        holder.sendFailureIcon.setVisibility(View.GONE);
                        break;

                    case 3:// 发送失败
                        holder.voiceTime.setVisibility(View.GONE);// 录音消息--发送失败时候会隐藏
                        holder.sendMsgProgress.setVisibility(View.GONE);
                        holder.sendFailureIcon.setVisibility(View.VISIBLE);
                        holder.sendFailureIcon.setTag(item);
                        holder.sendFailureIcon.setTag(AppResources.IdRes.tag_msg_position, position);
                        holder.sendFailureIcon
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        a_2.e(context, "chatSendFailureIconClick");// 发送失败图标点击
                                        // 点击失败的图标的处理
                                        Object object = v.getTag();
                                        if (object instanceof Message) {
                                            Message msg = (Message) object;
                                            if (msg.getSendType() == 3) {
                                                msg.setSendType(1);
                                                notifyDataSetChanged();
                                                DbManager.getDefaultInstance().updateSendType(msg.getId(), 2);
                                                //添加到过滤数据集合中
                                                locSendMessageIndexs.add((Integer) v.getTag(AppResources.IdRes.tag_msg_position));
                                                // A voice retry sends the file at getVoiceUrl
                                                // together with the stored length. If the URL is
                                                // empty, the state and tracking still change but
                                                // nothing is sent.
                                                ChatListContentFragment chatListFragment = (ChatListContentFragment) context
                                                        .getSupportFragmentManager().findFragmentById(
                                                                AppResources.IdRes.chat_list_fragment_container);//失败重新发送
                                                String url = msg.getVoiceUrl();
                                                if (!StringUtils.isEmpty(url)) {
                                                    chatListFragment.sendMsgToServer(new File(url), msg.getVoiceTime());//发送语音消息到服务器
                                                }
                                            }
                                        }
                                    }
                                });
                        break;

                    default:
                        // 发送成功的消息
                        holder.voiceTime.setVisibility(View.VISIBLE);// 录音消息显示的时候会显示时间
                        holder.sendMsgProgress.setVisibility(View.GONE);
                        holder.sendFailureIcon.setVisibility(View.GONE);
                        break;
                }
            } else if (viewType == IMsgViewType.IMVT_COM_IMAGE_MSG) {
                // The image branch passes the other party, because only received image rows exist
                // among the view types.
                bindImageMsg(holder, item, comMember, position,
                        viewType);
            } else if (viewType == IMsgViewType.IMVT_COM_GIFT_MSG) {
                String msgTail = item.getMsgHint();
                if (!StringUtils.isEmpty(msgTail)) {
                    holder.msgTail.setText(msgTail);
                    holder.msgTail.setVisibility(View.VISIBLE);
                } else {
                    holder.msgTail.setVisibility(View.GONE);
                }

                holder.userImage.setImageBitmap(defaultLeftBitmap);
                bindGiftMsg(holder, item, position, viewType);
            } else if (viewType == IMsgViewType.IMVT_TO_GIFT_MSG) {
                // A sent gift needs no tail. bindGiftMsg sets its avatar and send state.
                bindGiftMsg(holder, item, position, viewType);
            }
        }
        return convertView;
    }

    /**
     * @description 自己发送的图片消息处理
     */
    private void bindSelfSendImageData(ViewHolder holder, Message item,
                                       User userBase, int position) {
        TextView sendTime = holder.sendTime;
        RecyclingImageView userImage = holder.userImage;

        TextView sendSuccess = holder.sendSuccessIcon;
        ImageView sendFailureIcon = holder.sendFailureIcon;
        ImageView image_msg = holder.image_msg;
        if (item != null) {
            sendSuccess.setVisibility(View.GONE);
            sendFailureIcon.setVisibility(View.GONE);

            String imageUrl = item.getImageUrl();
            if (!StringUtils.isEmpty(imageUrl)) {
                if (imageUrl.startsWith("http")) {
                    LookApplication.getInstance()
                            .getImageLoader()
                            .displayImage(
                                    imageUrl,
                                    ImageDisplayHelper.buildOptions(image_msg,
                                            null, defaultMsgImageBitmap),
                                    image_msg.getMeasuredWidth(),
                                    image_msg.getMeasuredHeight(), false);
                } else {
                    String imagePath = imageUrl;
                    if (imageUrl.startsWith("file://")) {
                        imagePath = imageUrl.replace("file://", "");
                    }
                    Bitmap bitmap = ImageFileUtil.loadScaledBitmap(imagePath,
                            image_msg.getMeasuredWidth(),
                            image_msg.getMeasuredHeight());
                    image_msg.setImageBitmap(bitmap);
                }

            }
        }

        String sendTimeStr = item.getSendTime();
        if (position > 0) {
            Message lastItem = getItem(position - 1);
            String lastTime = lastItem.getPreviousTime();
            if (StringUtils.isEmpty(lastTime)) {
                lastTime = lastItem.getSendTime();
            }

            if (isShowDate(sendTimeStr, lastTime)) {
                sendTime.setVisibility(View.VISIBLE);
                if (DateUtils.isValidDate(sendTimeStr)) {
                }
                sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));
                item.setPreviousTime(sendTimeStr);
            } else {
                sendTime.setVisibility(View.GONE);
                item.setPreviousTime(lastTime);
            }
        } else {
            sendTime.setVisibility(View.VISIBLE);
            if (DateUtils.isValidDate(sendTimeStr)) {
            }
            sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));

            item.setPreviousTime(sendTimeStr);
        }

        if (userBase != null) {
            userImage.setVisibility(View.VISIBLE);
            userImage.setOnClickListener(new UserIconClick(userBase));
            setUserHeader(userImage, userBase);
        }
    }


    /**
     * Shows the cancelled-video notice text with a time header. It uses the same previous-row time
     * pattern as the other bind methods.
     */
    private void bindCancelVideoMsg(
            ViewHolder holder, Message item, User userBase, int position,
            int messageType) {
        TextView sendTime = holder.sendTime;
        TextView sendContent = holder.sendContent;

        if (item != null) {
            sendContent.setText(item.getContent());
        }

        // The time pattern shared by every bind method: the previous row's stored previousTime is
        // used, or its sendTime if that is empty. This row then stores its own previousTime for
        // the row after it. Since isShowDate always returns true, every row shows its time and
        // stores its own sendTime. Row 0 shows its time in all cases.
        String sendTimeStr = item.getSendTime();
        if (position > 0) {
            Message lastItem = getItem(position - 1);
            String lastTime = lastItem.getPreviousTime();
            if (StringUtils.isEmpty(lastTime)) {
                lastTime = lastItem.getSendTime();
            }

            if (isShowDate(sendTimeStr, lastTime)) {
                sendTime.setVisibility(View.VISIBLE);
                sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));
                item.setPreviousTime(sendTimeStr);
            } else {
                sendTime.setVisibility(View.GONE);
                item.setPreviousTime(lastTime);
            }

        } else {
            sendTime.setVisibility(View.VISIBLE);
            sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));
            item.setPreviousTime(sendTimeStr);
        }
    }

    /**
     * @description 礼物消息的处理
     */
    private void bindGiftMsg(ViewHolder holder, Message item,
                             int position, int messageType) {
        // A received gift is bound against comMember with the left placeholder. A sent gift is
        // bound against toMember, gets a maximum text width and shows its send state. A failed
        // sent gift is resent as plain text through the same fragment call that text messages use.
        if (messageType == IMsgViewType.IMVT_COM_GIFT_MSG) {
            // 设置默认头像
            holder.userImage.setImageBitmap(defaultLeftBitmap);
            // 收到的礼物的处理
            bindGiftData(holder, item, comMember, position);
        } else if (messageType == IMsgViewType.IMVT_TO_GIFT_MSG) {
            // 设置默认头像
            holder.userImage.setImageBitmap(defaultBitmap);
            bindGiftData(holder, item, toMember, position);
            // Width limit is the screen minus 117dp. Example: 1080 px at density 3 gives 1080 -
            // 351 = 729 px. The success branch below widens it to screen minus 100dp, which is 780
            // px in the same case.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int maxWidth = (int) (dm.widthPixels - ImageFileUtil.toDimensionPx(
                    context, TypedValue.COMPLEX_UNIT_DIP, 117.0F));
            holder.sendContent.setMaxWidth(maxWidth);
            // 自己发出去的礼物
            switch (item.getSendType()) {
                case 1:// 发送中
                    holder.sendSuccessIcon.setVisibility(View.GONE);
                    holder.sendFailureIcon.setVisibility(View.GONE);
                    holder.sendMsgProgress.setVisibility(View.VISIBLE);
                    break;

                case 3:// 发送失败
                    holder.sendFailureIcon.setVisibility(View.VISIBLE);
                    holder.sendSuccessIcon.setVisibility(View.GONE);
                    holder.sendMsgProgress.setVisibility(View.GONE);
                    holder.sendFailureIcon.setTag(item);
                    holder.sendFailureIcon.setTag(AppResources.IdRes.tag_msg_position, position);
                    holder.sendFailureIcon
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    a_2.e(context, "chatSendFailureIconClick");// 发送失败图标点击

                                    // 点击失败的图标的处理
                                    Object object = v.getTag();
                                    if (object instanceof Message) {
                                        Message msg = (Message) object;
                                        // Only a message that is still failed is queued again. A
                                        // second tap after the state has changed does nothing.
                                        if (msg.getSendType() == 3) {// [只更改失败的消息]
                                            msg.setSendType(1);
                                            notifyDataSetChanged();
                                            DbManager.getDefaultInstance().updateSendType(msg.getId(), 2);
                                            // 添加到过滤数据集合中
                                            locSendMessageIndexs.add((Integer) v.getTag(AppResources.IdRes.tag_msg_position));
                                            // 重新发送消息
                                            ChatListContentFragment chatListFragment = (ChatListContentFragment) context
                                                    .getSupportFragmentManager().findFragmentById(
                                                            AppResources.IdRes.chat_list_fragment_container);
                                            chatListFragment.sendMsgToServer(msg.getContent());

                                        }
                                    }
                                }
                            });
                    break;
                default:// 发送成功的消息
                    holder.sendSuccessIcon.setVisibility(View.VISIBLE);
                    holder.sendFailureIcon.setVisibility(View.GONE);
                    holder.sendMsgProgress.setVisibility(View.GONE);
                    int max = (int) (dm.widthPixels - ImageFileUtil
                            .toDimensionPx(context,
                                    TypedValue.COMPLEX_UNIT_DIP, 100.0F));
                    holder.sendContent.setMaxWidth(max);
                    break;
            }
        }
    }

    /**
     * Renders the gift content as HTML and loads the gift picture with defaultBitmapGift as
     * placeholder. It then applies the shared time pattern and, if a user is given, that user's
     * avatar and click handler.
     */
    private void bindGiftData(ViewHolder holder, Message item,
                              User comMember2, int position) {
        TextView sendTime = holder.sendTime;
        RecyclingImageView userImage = holder.userImage;
        TextView sendContent = holder.sendContent;
        ImageView giftImage = holder.giftImage;
        if (item != null) {
            sendContent.setText(Html.fromHtml(item.getContent()));

            // 设置图片
            String imageUrl = item.getImageUrl();
            if (!StringUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http://")) {
                imageUrl = LookApplication.getInstance().getServerUrl() + imageUrl;
            }
            if (!StringUtils.isEmpty(imageUrl)) {
                LookApplication.getInstance()
                        .getImageLoader()
                        .displayImage(
                                imageUrl,
                                ImageDisplayHelper.buildOptions(giftImage,
                                        null, defaultBitmapGift),
                                giftImage.getMeasuredWidth(),
                                giftImage.getMeasuredHeight(), false);
            }
        }

        String sendTimeStr = item.getSendTime();

        if (position > 0) {
            Message lastItem = getItem(position - 1);
            String lastTime = lastItem.getPreviousTime();
            if (StringUtils.isEmpty(lastTime)) {
                lastTime = lastItem.getSendTime();
            }

            if (isShowDate(sendTimeStr, lastTime)) {
                sendTime.setVisibility(View.VISIBLE);
                if (DateUtils.isValidDate(sendTimeStr)) {
                }
                sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));
                item.setPreviousTime(sendTimeStr);
            } else {
                sendTime.setVisibility(View.GONE);
                item.setPreviousTime(lastTime);
            }
        } else {
            sendTime.setVisibility(View.VISIBLE);
            if (DateUtils.isValidDate(sendTimeStr)) {
            }
            sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));

            item.setPreviousTime(sendTimeStr);
        }

        if (comMember2 != null) {
            userImage.setVisibility(View.VISIBLE);
            userImage.setOnClickListener(new UserIconClick(comMember2));
            setUserHeader(userImage, comMember2);
        }
    }

    private void setAnim(final ImageView iconView) {
        Animation anim = AnimationUtils.loadAnimation(LookApplication.getInstance(), AppResources.AnimRes.shake_x);
        iconView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iconView.setVisibility(View.GONE);
            }
        });
    }

    private void setSpan(int colorRes, int start, String text, TextView textView) {
        if (context != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start,
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (textView != null) {
                textView.setText(builder);
            }
        } else if (textView != null) {
            textView.setText(text);
        }
    }


    /**
     * Child views looked up once per inflated row and reused on every rebind. Fields that a row's
     * layout lacks stay null.
     */
    private class ViewHolder {
        private TextView sendTime;
        private RecyclingImageView userImage;
        private TextView sendContent;
        // 语音需要显示的图标
        private TextView voiceTime;
        private ImageView voiceIcon;
        private ImageView unreadMessages;
        // 自己显示的--发送状态
        private TextView sendSuccessIcon;// 发送成功标识
        private ImageView sendFailureIcon;// 失败的图片
        private ProgressBar sendMsgProgress;// 自己发送的消息的进度条

        // 显示图片返回的消息
        private ImageView image_msg;
        private ImageView imageMask;// 视频标识
        private LinearLayout message_chat_content_layout;
        private TextView msgTail;

        // 礼物消息
        private ImageView giftImage;

    }

    /**
     * @Description:填充时间
     */
    private void setTime(int position, Message message, ViewHolder holder) {
        String sendTimeStr = message.getSendTime();
        if (position > 0) {
            Message lastItem = getItem(position - 1);
            String lastTime = lastItem.getPreviousTime();
            if (StringUtils.isEmpty(lastTime))
                lastTime = lastItem.getSendTime();
            if (isShowDate(sendTimeStr, lastTime)) {
                holder.sendTime.setVisibility(View.VISIBLE);
                if (DateUtils.isValidDate(sendTimeStr)) {
                }
                holder.sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));
                message.setPreviousTime(sendTimeStr);
            } else {
                holder.sendTime.setVisibility(View.GONE);
                message.setPreviousTime(lastTime);
            }
        } else {
            holder.sendTime.setVisibility(View.VISIBLE);
            if (DateUtils.isValidDate(sendTimeStr)) {
            }
            holder.sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));
            message.setPreviousTime(sendTimeStr);
        }
    }

    // 文本消息的处理，链接替换为重定向的span
    @SuppressWarnings("unused")
    private void bindTextTypeData(int position, TextView sendTime,
                                  TextView sendContent, RecyclingImageView userImage, Message message,
                                  User userBase, int messageType) {
        String content = message.getContent();
        if (!StringUtils.isEmpty(content)) {
            final CharSequence str_1 = mSmileyParser.parse(Html
                    .fromHtml(content));
            sendContent.setText(str_1);
            // 添加url点击支持
            sendContent.setMovementMethod(LinkMovementMethod.getInstance());
            // Messages tied to user id "1" get extra line spacing, except in the sent-text layout.
            // The spacing adds 0.5 px and multiplies line height by 1.5.
            if (userBase != null && "1".equals(userBase.getId())) {
                if (messageType != IMsgViewType.IMVT_TO_MSG) {
                    sendContent.setLineSpacing(0.5f, 1.5f);
                }
            }
            //处理url
            try {

                // setMovementMethod makes the TextView keep its text as a Spannable, so the text
                // read back here can be changed in place.
                CharSequence text = sendContent.getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) text;
                    final URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    for (final URLSpan span : urls) {
                        int start = sp.getSpanStart(span);
                        int end_1 = sp.getSpanEnd(span);
                        // The original span is removed first, so a tap triggers only the redirect
                        // logic and not the default URL opening.
                        sp.removeSpan(span);
                        RedirectURLSpan run = new RedirectURLSpan(span.getURL());
                        sp.setSpan(run, start, end_1, 0);
                        if (isResetUrlColor(run.getURL())) {
                            sp.setSpan(new NewClickableSpan(), start, end_1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // Sets the changed spannable again so the view takes up the new spans.
                    sendContent.setText(sp);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // 设置头像
            userImage.setVisibility(View.VISIBLE);

            if (userBase != null) {
                userImage.setVisibility(View.VISIBLE);
                userImage.setOnClickListener(new UserIconClick(userBase));
                setUserHeader(userImage, userBase);
            }

            String sendTimeStr = message.getSendTime();
            if (position > 0) {
                Message lastItem = getItem(position - 1);

                String lastTime = lastItem.getPreviousTime();
                if (StringUtils.isEmpty(lastTime))
                    lastTime = lastItem.getSendTime();
                if (isShowDate(sendTimeStr, lastTime)) {
                    sendTime.setVisibility(View.VISIBLE);
                    if (DateUtils.isValidDate(sendTimeStr)) {
                    }
                    sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));
                    message.setPreviousTime(sendTimeStr);
                } else {
                    sendTime.setVisibility(View.GONE);
                    message.setPreviousTime(lastTime);
                }
            } else {
                sendTime.setVisibility(View.VISIBLE);
                if (DateUtils.isValidDate(sendTimeStr)) {
                }
                sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));

                message.setPreviousTime(sendTimeStr);
            }
        }

    }

    /**
     * @description 视频返回处理
     */
    private void bindVideoBackMsg(ViewHolder holder, Message item,
                                  final User userBase, int position, int messageType) {
        TextView sendTime = holder.sendTime;
        RecyclingImageView userImage = holder.userImage;
        holder.message_chat_content_layout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userBase != null) {
                        }
                    }
                });

        String sendTimeStr = item.getSendTime();
        if (position > 0) {
            Message lastItem = getItem(position - 1);
            String lastTime = lastItem.getPreviousTime();
            if (StringUtils.isEmpty(lastTime)) {
                lastTime = lastItem.getSendTime();
            }

            if (isShowDate(sendTimeStr, lastTime)) {
                sendTime.setVisibility(View.VISIBLE);
                if (DateUtils.isValidDate(sendTimeStr)) {
                }
                sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));
                item.setPreviousTime(sendTimeStr);
            } else {
                sendTime.setVisibility(View.GONE);
                item.setPreviousTime(lastTime);
            }
        } else {
            sendTime.setVisibility(View.VISIBLE);
            if (DateUtils.isValidDate(sendTimeStr)) {
            }
            sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));
            item.setPreviousTime(sendTimeStr);
        }
        // 设置用户头像
        if (userBase != null) {
            userImage.setVisibility(View.VISIBLE);
            userImage.setOnClickListener(new UserIconClick(userBase));
            setUserHeader(userImage, userBase);
        }
    }

    /**
     * @description 收到的图片消息的处理
     */
    private void bindImageMsg(ViewHolder holder, Message item,
                              final User member, int position, int messageType) {
        TextView sendTime = holder.sendTime;
        RecyclingImageView userImage = holder.userImage;
        TextView sendContent = holder.sendContent;
        ImageView image_msg = holder.image_msg;
        image_msg.setVisibility(View.VISIBLE);

        // Puts the placeholder first so a recycled row does not keep showing the previous
        // message's picture while the new one loads.
        image_msg.setImageBitmap(defaultMsgImageBitmap);

        // 隐藏播放视频
        ImageView imageMask = holder.imageMask;
        imageMask.setVisibility(View.GONE);

        // 如果存在视频
        final String videoUrl = item.getVideoUrl();
        final String imageUrl = item.getImageUrl();
        // The mask is set on each bind, because a recycled row may come from a video message.
        if (!StringUtils.isEmpty(videoUrl)) {
            imageMask.setVisibility(View.VISIBLE);
        } else {
            imageMask.setVisibility(View.GONE);
        }

        // 加载图片
        if (!StringUtils.isEmpty(imageUrl)) {
            LookApplication
                    .getInstance()
                    .getImageLoader()
                    .displayImage(
                            imageUrl,
                            ImageDisplayHelper.buildOptions(image_msg, null,
                                    defaultMsgImageBitmap),
                            image_msg.getMeasuredWidth(),
                            image_msg.getMeasuredHeight(), false);
        }

        // 点击图片：有视频则播放视频，否则预览图片
        image_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video URL wins over the image URL when both are present.
                if (!StringUtils.isEmpty(videoUrl)) {
                    // 点击播放视频
                    a_2.e(context, "clickVideoMsgPlay");// 点击按钮播放视频
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("videoUrl", videoUrl);
                    context.startActivity(intent);
                } else if (!StringUtils.isEmpty(imageUrl)) {
                    // 跳转到预览界面
                    Intent intent = new Intent(context,
                            ImagePreviewActivity.class);
                    intent.putExtra("extra_open_anim_in",
                            AppResources.AnimRes.zoom_enter);
                    intent.putExtra("extra_close_anim_out",
                            AppResources.AnimRes.zoom_exit);
                    // The list passed on holds a single image, so the preview opens at index 0.
                    // Both the width and height extras are read from the
                    // member_space_list_image_item_width dimension.
                    intent.putExtra("imagePosition", 0);
                    int width = (int) context
                            .getResources()
                            .getDimension(
                                    AppResources.ResDimen.member_space_list_image_item_width);
                    intent.putExtra("imageWidth", width);
                    int height = (int) context
                            .getResources()
                            .getDimension(
                                    AppResources.ResDimen.member_space_list_image_item_width);
                    intent.putExtra("imageHeight",
                            height);
                    intent.putExtra("userTweetDetailsActivity",
                            true);
                    // The picture list and member id are added only when the message has an owner.
                    // Otherwise the preview starts with just the animation and size extras.
                    if (member != null) {
                        ArrayList<Image> imageList = new ArrayList<Image>();
                        Image image = new Image();
                        image.setImageUrl(imageUrl);
                        image.setThumbnailUrl(imageUrl);
                        imageList.add(image);
                        intent.putExtra("listImage",
                                imageList);
                        intent.putExtra(
                                "memberId",
                                member.getId());
                    }
                    context.startActivity(intent);
                }
            }
        });

        // 设置文本展示的样式
        String text = item.getContent();
        if (!StringUtils.isEmpty(text)) {
            final CharSequence str_1 = mSmileyParser.parse(Html
                    .fromHtml(text));
            sendContent.setText(str_1);
            // 添加url点击支持
            sendContent.setMovementMethod(LinkMovementMethod.getInstance());
            try {
                CharSequence cs = sendContent.getText();
                if (cs instanceof Spannable) {
                    int end = cs.length();
                    Spannable sp = (Spannable) cs;
                    final URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    for (final URLSpan span : urls) {
                        int start = sp.getSpanStart(span);
                        int end_1 = sp.getSpanEnd(span);
                        sp.removeSpan(span);
                        RedirectURLSpan run = new RedirectURLSpan(span.getURL());
                        sp.setSpan(run, start, end_1, 0);
                        if (isResetUrlColor(run.getURL())) {
                            sp.setSpan(new NewClickableSpan(), start, end_1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    sendContent.setText(sp);
                }
                // Hides the caption after the span work, and the failure and empty paths below
                // hide it as well.
                sendContent.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                sendContent.setVisibility(View.GONE);
            }
        } else {
            sendContent.setVisibility(View.GONE);
        }

        String sendTimeStr = item.getSendTime();
        if (position > 0) {
            Message lastItem = getItem(position - 1);

            String lastTime = lastItem.getPreviousTime();
            if (StringUtils.isEmpty(lastTime)) {
                lastTime = lastItem.getSendTime();
            }

            if (isShowDate(sendTimeStr, lastTime)) {
                sendTime.setVisibility(View.VISIBLE);
                if (DateUtils.isValidDate(sendTimeStr)) {
                }
                sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));
                item.setPreviousTime(sendTimeStr);
            } else {
                sendTime.setVisibility(View.GONE);
                item.setPreviousTime(lastTime);
            }
        } else {
            sendTime.setVisibility(View.VISIBLE);
            if (DateUtils.isValidDate(sendTimeStr)) {
            }
            sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));
            item.setPreviousTime(sendTimeStr);
        }

        if (member != null) {
            userImage.setVisibility(View.VISIBLE);
            userImage.setOnClickListener(new UserIconClick(member));
            setUserHeader(userImage, member);
        }
    }

    // 区分语音五彩字体
    @SuppressWarnings("unused")
    private void setText(String string1, String string2, TextView tv) {
        String str = string1 + string2;
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new ForegroundColorSpan(Color.WHITE), string1.length(),
                str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new RelativeSizeSpan(0.85f), string1.length(),
                str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(style);
    }

    /**
     * @description 判断URL颜色
     */
    private boolean isResetUrlColor(String url) {
        if (!StringUtils.isEmpty(url)) {
            if (url.toLowerCase().indexOf("") > -1
                    || url.toLowerCase().indexOf("") > -1
                    || url.toLowerCase().indexOf("") > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * @Description 重新定向URL
     */
    private class RedirectURLSpan extends URLSpan {

        private String mUrl;

        public RedirectURLSpan(String url) {
            super(url);
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            if (LogUtil.isDebug) {
                LogUtil.info("重定向url RedirectURLSpan " + mUrl);
            }
            if (!StringUtils.isEmpty(mUrl)) {
                if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
                    context.showWebViewActivity(mUrl, "");
                } else if (mUrl.toLowerCase().indexOf("photo") > -1
                        || mUrl.toLowerCase().indexOf("upload-icon") > -1) {
                    // 【上传图片】
                    returnUploadType = 1;
                    // If the dialog cannot be shown, the raw link opens in the web view instead.
                    try {
                        context.showInsertCropHeadImageDialog(new InsertPictureDialog.ImageAddListener() {
                            @Override
                            public void onAddImageFinish(String imagePath, Bitmap bitmap) {
                                if (LogUtil.isDebug) {
                                    LogUtil.info("imagePath =========" + imagePath + " bitmap " + bitmap);
                                }
                                upload(imagePath, returnUploadType);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        context.showWebViewActivity(mUrl, "");
                    }
                } else if (mUrl.toLowerCase().indexOf("profile") > -1
                        || mUrl.toLowerCase().indexOf("user-info") > -1) {
                    // 【完善资料】
                    a_2.e(context, "perfectInfoClick");
                    return;
                } else if (mUrl.toLowerCase().indexOf("phone") > -1) {
                    a_2.e(context, "phoneClick");
                    SettingsPreferences.getInstance();
                    // Builds the settings page address from the server URL, the category list path
                    // and the from=adminmsg query.
                    String settUrl = LookApplication.getInstance()
                            .getServerUrl()
                            + "/setting/categoryList.do?from=adminmsg";

                    context.showWebViewActivity(settUrl, "");
                    return;
                } else if (mUrl.toLowerCase().indexOf("receive-100") > -1) {
                    a_2.e(context, "chatGetClick");
                    if (LookApplication.getInstance().getConfigInfoResponse() != null) {
                        return;
                    }
                } else if (mUrl.toLowerCase().indexOf("") > -1) {
                } else {
                    SettingsPreferences.getInstance();
                    String serverUrl = LookApplication.getInstance().getServerUrl();
                    mUrl = serverUrl + mUrl;

                    context.showWebViewActivity(mUrl, "");
                }

            }
        }

        /**
         * The parcel form carries only the integer mData. A span rebuilt from a parcel therefore
         * has an empty URL.
         */
        private RedirectURLSpan(Parcel src) {
            super("");
            mData = src.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mData);
        }

        public final Creator<RedirectURLSpan> CREATOR = new Parcelable.Creator<RedirectURLSpan>() {
            public RedirectURLSpan createFromParcel(Parcel in) {
                return new RedirectURLSpan(in);
            }

            public RedirectURLSpan[] newArray(int size) {
                return new RedirectURLSpan[size];
            }
        };

        private int mData;
    }


    /**
     * 播放语音时动画的开始
     */
    private void startAnim(final ImageView imageView,
                           final AnimationDrawable animDrawable) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                animDrawable.start();
            }
        });
    }

    /**
     * @description 比较两个时间，始终显示时间
     */
    private boolean isShowDate(String currentTime, String lastTime) {
        DateUtils.compareDates(currentTime, lastTime);
        return true;
    }

    /**
     * Empties the list but does not redraw, and it does not clear the tracked send positions.
     */
    public void clearData() {
        listMessage.clear();
    }

    /**
     * @ClassName UserIconClick
     * @Description 跳转到个人空间
     */
    class UserIconClick implements View.OnClickListener {
        private User member;

        public UserIconClick(User member) {
            this.member = member;
        }

        @Override
        public void onClick(View v) {
            // Fetches the signed-in user again, in case it was not known when the adapter was
            // built.
            if (toMember == null) {
                toMember = LookApplication.getInstance().getUser();
            }
            String id = member.getId();
            if (toMember != null && !id.equals(toMember.getId()) && context != null) {// 点击他人头像
                if (!"1".equals(id)) {
                    if (isShowIcon == 1) {
                        Intent intent = new Intent(context, SpaceInfoActivity.class);
                        intent.putExtra("userBase", member);
                        context.startActivity(intent);
                    } else {
                        context.showSuperMeetDialog(member.getId(), new PayListener() {

                            @Override
                            public void paySuccess() {
                                // Setting the flag before notifyDataSetChanged matters, because
                                // the redraw calls setUserHeader, which checks it.
                                isShowIcon = 1;
                                context.setTitle(isShowIcon);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void payFailure() {

                            }
                        });
                        Log.i(TAG, "我是陌声聊天界面神秘人头像的点击====没开通的超级遇见============================");
                    }
                }
            }

        }
    }

    class ImageClick implements View.OnClickListener {
        private Context mContext;
        private int position;

        public ImageClick(Context mContext, int position) {
            this.mContext = mContext;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            a_2.e(mContext, "userImageClick");// 头像点击
        }
    }

    // 创建一个新的span
    private class NewClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor(""));
        }

        @Override
        public void onClick(View widget) {

        }
    }


    /**
     * @description 缓存并打开要上传的文件
     */
    private void upload(String imagePath, int uploadType) {
        User user = LookApplication.getInstance().getUser();
        if (!StringUtils.isEmpty(imagePath) && user != null) {
            // 缓存文件
            CacheUtil.cacheFile(imagePath);
            try {
                new FileInputStream(new File(imagePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @description 语音消息的处理
     */
    @SuppressWarnings("unused")
    private void bindVoiceTypeData(final int position, TextView sendTime,
                                   TextView sendContent, TextView voiceTime, ImageView unreadMsgIcon,
                                   RecyclingImageView userImage, final ImageView leftVoiceIcon,
                                   final ImageView rightVoiceIcon, Message message, User userBase,
                                   final int messageType) {
        // The avatar is shown before the null check, so a recycled row keeps the avatar view
        // visible even without a user.
        userImage.setVisibility(View.VISIBLE);

        if (userBase != null) {
            a_2.e(context, "userImageClick");// 头像点击
            userImage.setVisibility(View.VISIBLE);
            userImage.setImageBitmap(defaultBitmap);
            // 设置列表点击点击事件
            userImage.setOnClickListener(new UserIconClick(userBase));
            setUserHeader(userImage, userBase);
        }
        // 声音聊天时间
        String sendTimeStr = message.getSendTime();
        if (position > 0) {
            Message lastItem = getItem(position - 1);
            String lastTime = lastItem.getPreviousTime();
            if (StringUtils.isEmpty(lastTime)) {
                lastTime = lastItem.getSendTime();
            }

            if (isShowDate(sendTimeStr, lastTime)) {
                sendTime.setVisibility(View.VISIBLE);
                if (DateUtils.isValidDate(sendTimeStr)) {
                }
                sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));
                message.setPreviousTime(sendTimeStr);
            } else {
                sendTime.setVisibility(View.GONE);
                message.setPreviousTime(lastTime);
            }
        } else {
            sendTime.setVisibility(View.VISIBLE);
            if (DateUtils.isValidDate(sendTimeStr)) {
            }
            sendTime.setText(DateUtils.formatTime(sendTimeStr, ""));
            message.setPreviousTime(sendTimeStr);
        }
        if (unreadMsgIcon != null) {
            boolean isUnread = message.isAudioUnread();
            LogUtil.log("Test", isUnread + "");
            if (isUnread) {
                unreadMsgIcon.setVisibility(View.VISIBLE);
            } else {
                unreadMsgIcon.setVisibility(View.GONE);
            }
            // The tag_unread_view tag is set only for received rows. The click listener uses its
            // absence to recognise a sent clip.
            sendContent.setTag(AppResources.IdRes.tag_is_unread, isUnread);
            sendContent.setTag(AppResources.IdRes.tag_unread_view, unreadMsgIcon);
        }
        // Stores the position at bind time so the listener records the row it belongs to when
        // tapped.
        sendContent.setTag(AppResources.IdRes.tag_position, position);
        // This row is the playing one, for example after scrolling back to it. Its icon gets a new
        // copy of the animation list.
        if (position == currentPlayVoicePosition) {
            // 当前播放位置的动画
            AnimationDrawable animDrawable;
            if (unreadMsgIcon == null) {// 自己发送的语音
                animDrawable = (AnimationDrawable) context.getResources()
                        .getDrawable(
                                AppResources.DrawableRes.message_play_right_voice_anim_list);
                rightVoiceIcon.setBackgroundDrawable(animDrawable);
            } else {
                animDrawable = (AnimationDrawable) context
                        .getResources()
                        .getDrawable(
                                AppResources.DrawableRes.message_play_voice_anim_list);
                // 从新设置播放的动画
                leftVoiceIcon.setBackgroundDrawable(animDrawable);
            }
            // 当前的动画
            if (currentAnimDrawable != null && currentAnimDrawable.isRunning()) {// 当动画正在播放的时候停止动画
                currentAnimDrawable.stop();
                if (messageType == IMsgViewType.IMVT_COM_VOICE_MSG) {// 收到的消息
                    if (currentPlayAnimView != null) {
                        currentPlayAnimView
                                .setBackgroundDrawable(defaultDrawable);
                    }
                } else if (messageType == IMsgViewType.IMVT_TO_VOICE_MSG) {// 发送的消息
                    if (currentRightPlayAnimView != null) {
                        currentRightPlayAnimView
                                .setBackgroundDrawable(defaultRightDrawable);
                    }
                }
            } else if (currentAnimDrawable != null) {// 播放声音的过程中
                if (messageType == IMsgViewType.IMVT_COM_VOICE_MSG) {
                    if (currentPlayAnimView != null) {
                        startAnim(currentPlayAnimView, currentAnimDrawable);
                    }
                } else if (messageType == IMsgViewType.IMVT_TO_VOICE_MSG) {
                    if (currentRightPlayAnimView != null) {
                        startAnim(currentRightPlayAnimView, currentAnimDrawable);
                    }
                }
            }
            // The new drawable becomes current. It is not started here, only placed as the icon's
            // background.
            currentAnimDrawable = animDrawable;
        } else {
            // 初始化的时候 或者位置发送了变化的时候进行变回正常状态
            if (unreadMsgIcon == null) {
                // For any other row, the tracked icon of its side goes back to idle. This matters
                // when that tracked view has been recycled into this row.
                if (currentRightPlayAnimView != null) {
                    currentRightPlayAnimView
                            .setBackgroundDrawable(defaultRightDrawable);
                }
            } else {
                if (currentPlayAnimView != null) {
                    currentPlayAnimView.setBackgroundDrawable(defaultDrawable);
                }
            }
        }
        // 录音地址
        final String audioUrl = message.getVoiceUrl();
        sendContent
                .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
        sendContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_2.e(context, "chatVoicesItemClick");// 语音消息item点击
                String playUrl = audioUrl;
                // A sent clip plays from a local file when VoiceFileManager finds one under the
                // cache key derived from its URL. Otherwise it plays from the URL.
                if (messageType == IMsgViewType.IMVT_TO_VOICE_MSG) {
                    // 本地语音文件处理
                    // 缓存文件key
                    String cacheKey = CacheUtil.getCacheKey(audioUrl);
                    // 本地播放文件
                    String localPath = VoiceFileManager.getInstance().findExistingFile(cacheKey);
                    if (LogUtil.isDebug) {
                        LogUtil.log("Test", "自己发出去的语音文件路径：" + audioUrl + "" + cacheKey + ", 本地语音文件路径：" + localPath);
                    }
                    if (!StringUtils.isEmpty(localPath)) {
                        playUrl = localPath;
                    }
                }
                // Saved for stopAudio, which runs later and needs to know which icon set to reset.
                mMsgType = messageType;

                // A tap on the playing row works as a toggle: a running animation means stop the
                // clip, and an idle one means start the clip again with its animation.
                if (position == currentPlayVoicePosition) {
                    // 回到默认状态
                    if (currentAnimDrawable != null
                            && currentAnimDrawable.isRunning()) {// 动画正在播放的过程，停止动画并且暂停音频的播放
                        currentAnimDrawable.stop();
                        if (messageType == IMsgViewType.IMVT_COM_VOICE_MSG) {// 收到的消息
                            if (currentPlayAnimView != null) {
                                currentPlayAnimView
                                        .setBackgroundDrawable(defaultDrawable);
                            }
                        } else if (messageType == IMsgViewType.IMVT_TO_VOICE_MSG) {// 发送的消息
                            if (currentRightPlayAnimView != null) {
                                currentRightPlayAnimView
                                        .setBackgroundDrawable(defaultRightDrawable);
                            }
                        }
                        context.stop();// 停止播放
                    } else if (currentAnimDrawable != null) {// 动画未播放，继续播放音频
                        if (messageType == IMsgViewType.IMVT_COM_VOICE_MSG) {
                            if (currentPlayAnimView != null) {
                                currentPlayAnimView
                                        .setBackgroundDrawable(currentAnimDrawable);
                            }
                        } else if (messageType == IMsgViewType.IMVT_TO_VOICE_MSG) {
                            if (currentRightPlayAnimView != null) {
                                currentRightPlayAnimView
                                        .setBackgroundDrawable(currentAnimDrawable);
                            }
                        }
                        if (!StringUtils.isEmpty(playUrl)) {
                            if (messageType == IMsgViewType.IMVT_COM_VOICE_MSG) {
                                if (currentPlayAnimView != null) {
                                    startAnim(currentPlayAnimView,
                                            currentAnimDrawable);
                                }
                            } else if (messageType == IMsgViewType.IMVT_TO_VOICE_MSG) {
                                if (currentRightPlayAnimView != null) {
                                    startAnim(currentRightPlayAnimView,
                                            currentAnimDrawable);
                                }
                            }
                            // 重新播放
                            context.play(playUrl);
                        }
                    }
                } else {
                    // 正在播放，停止动画和播放
                    if (currentAnimDrawable != null
                            && currentAnimDrawable.isRunning()) {
                        if (currentPlayAnimView != null) {
                            currentPlayAnimView
                                    .setBackgroundDrawable(defaultDrawable);
                            currentPlayAnimView = null;
                        }
                        if (currentRightPlayAnimView != null) {
                            currentRightPlayAnimView
                                    .setBackgroundDrawable(defaultRightDrawable);
                            currentRightPlayAnimView = null;
                        }
                        currentAnimDrawable.stop();
                        // 停止播放语音
                        context.stop();
                    }
                    // 播放语音
                    if (StringUtils.isEmpty(playUrl)) {// 语音地址为空
                        LogUtil.debug("");
                    } else {// 语音地址正常
                        // 首次播放
                        AnimationDrawable animDrawable = null;
                        Object unreadMsgView = v.getTag(AppResources.IdRes.tag_unread_view);
                        // No dot tag means a sent row, which uses the right-hand animation and
                        // becomes currentRightPlayAnimView.
                        if (unreadMsgView == null) {// 自己发送的语音
                            animDrawable = (AnimationDrawable) context
                                    .getResources()
                                    .getDrawable(
                                            AppResources.DrawableRes.message_play_right_voice_anim_list);
                            currentRightPlayAnimView = rightVoiceIcon;
                            // 从新设置播放的动画
                            rightVoiceIcon.setBackgroundDrawable(animDrawable);
                        } else {
                            animDrawable = (AnimationDrawable) context
                                    .getResources()
                                    .getDrawable(
                                            AppResources.DrawableRes.message_play_voice_anim_list);
                            // 从新设置播放的动画
                            leftVoiceIcon.setBackgroundDrawable(animDrawable);
                            currentPlayAnimView = leftVoiceIcon;
                        }
                        currentAnimDrawable = animDrawable;
                        if (position != currentPlayVoicePosition) {
                            // 如果正在播放的语音和播放的语音正好不一样，那么播放动画
                            if (messageType == IMsgViewType.IMVT_COM_VOICE_MSG) {
                                if (currentPlayAnimView != null) {
                                    startAnim(currentPlayAnimView, animDrawable);
                                }
                            } else if (messageType == IMsgViewType.IMVT_TO_VOICE_MSG) {
                                if (currentRightPlayAnimView != null) {
                                    startAnim(currentRightPlayAnimView,
                                            animDrawable);
                                }
                            }
                        } else {
                            if (messageType == IMsgViewType.IMVT_COM_VOICE_MSG) {
                                if (currentPlayAnimView != null) {
                                    currentPlayAnimView
                                            .setBackgroundDrawable(defaultDrawable);
                                }
                            } else if (messageType == IMsgViewType.IMVT_TO_VOICE_MSG) {
                                if (currentRightPlayAnimView != null) {
                                    currentRightPlayAnimView
                                            .setBackgroundDrawable(defaultRightDrawable);
                                }
                            }
                        }
                        // Records the position from the row's tag before playing, so later binds
                        // of this row show it as playing.
                        currentPlayVoicePosition = (Integer) v.getTag(AppResources.IdRes.tag_position);
                        context.play(playUrl);
                        //已读未读处理
                        if (unreadMsgView instanceof ImageView
                                && (Boolean) v.getTag(AppResources.IdRes.tag_is_unread)) {
                            ((ImageView) unreadMsgView).setVisibility(View.INVISIBLE);
                            Message playedMessage = getItem(currentPlayVoicePosition);
                            playedMessage.setAudioUnread(false);
                            DbManager.getDefaultInstance().setMessageUnread(playedMessage.getId(), false);
                        }

                    }

                }

            }

        });

        // 设置显示图标的时候
        voiceTime.setText(message.getVoiceTime() + "''");
    }

    @Override
    public void onResponeStart(final String action) {
        try {
            if ("/media/uploadImg".equals(action)) {
                context.showLoadingDialog("正在上传头像...");
            }
            final LoadingDialog dialog = context.getLoadingDialog();
            if (dialog != null) {
                dialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                    @Override
                    public void onBackCancel(DialogInterface dialogInterface) {
                        // 取消注册的api
                        RequestManager.getInstance().cancelTask(MessageChatAdapter.this, action);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoading(String action, long totalSize, long currentSize) {

    }

    /**
     * Success only takes the adapter off the request and closes the loading dialog. The response
     * object is not read.
     */
    @Override
    public void onSuccess(String action, Object object) {
        try {
            // 移除注册的api请求
            RequestManager.getInstance().cancelTask(this, action);
            context.dismissLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty error message is shown as a toast. Then the same cleanup as on success runs.
     */
    @Override
    public void onFailure(String action, Throwable error, int code, String msg) {
        if (!StringUtils.isEmpty(msg)) {
            AppUtils.showToast(msg);
        }

        try {
            RequestManager.getInstance().cancelTask(this, action);
            context.dismissLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The end of a clip resets the playing icon through stopAudio.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopAudio();
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * After resetting the icon, asks the activity to release its player.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopAudio();
        if (context != null) {
            context.release();
        }

        return false;
    }

    /**
     * The activity's request to return to the default state is handled the same way as the end of
     * a clip.
     */
    @Override
    public void rebackDefaultStatus() {
        stopAudio();
    }

    /**
     * @description 停止播放音频的处理逻辑
     */
    private void stopAudio() {
        if (context != null) {
            context.stop();
            if (currentAnimDrawable != null) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentAnimDrawable.stop();
                        if (mMsgType == IMsgViewType.IMVT_COM_VOICE_MSG) {
                            if (currentPlayAnimView != null) {
                                currentPlayAnimView
                                        .setBackgroundDrawable(defaultDrawable);
                            }
                        } else if (mMsgType == IMsgViewType.IMVT_TO_VOICE_MSG) {
                            if (currentRightPlayAnimView != null) {
                                currentRightPlayAnimView
                                        .setBackgroundDrawable(defaultRightDrawable);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads a real avatar only when the user has an icon URL. The signed-in user's own avatar
     * loads in every case. Other users' avatars load only once isShowIcon is 1. Otherwise the
     * placeholder set by the caller stays in place.
     */
    private void setUserHeader(ImageView imageView, User userBase) {
        imageView.setVisibility(View.VISIBLE);
        if (userBase != null) {
            String user_headerurl = userBase.getIconUrl();
            if (!StringUtils.isEmpty(user_headerurl)) {
                String uid = userBase.getId();
                // 自己的头像
                if (!StringUtils.isEmpty(uid) && uid.equals(SettingsPreferences.getInstance().getMemberId())) {
                    LookApplication
                            .getInstance()
                            .getImageLoader()
                            .displayImage(
                                    user_headerurl,
                                    ImageDisplayHelper.buildOptions(imageView,
                                            defaultBitmap, defaultBitmap),
                                    imageWidht, imageHeight, true);
                } else {
                    if (context != null) {
                        if (isShowIcon == 1) {
                            LookApplication
                                    .getInstance()
                                    .getImageLoader()
                                    .displayImage(
                                            user_headerurl,
                                            ImageDisplayHelper
                                                    .buildOptions(imageView,
                                                            defaultLeftBitmap,
                                                            defaultLeftBitmap),
                                            imageWidht, imageHeight, true);
                        } else {
                            Log.i(TAG, "我是进入陌声界面加载的==没开通的超级遇见222222============================");

                        }
                    }
                }
            }
        }
    }

    /**
     * Does not redraw. Rows already visible keep their old avatars until the next
     * notifyDataSetChanged or rebind.
     */
    public void setIsShowIcon(int isshow) {
        this.isShowIcon = isshow;
    }


}
