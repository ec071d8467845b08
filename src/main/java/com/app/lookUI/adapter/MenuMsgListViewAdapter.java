package com.app.lookUI.adapter;

import android.annotation.SuppressLint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.MsgBox;
import com.app.entity.model.User;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.fragment.RightMenuFragment;
import com.app.widget.SmileyParser;
import com.app.widget.viewflow.SlideItemLayout;
import com.base.util.text.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * @类名 MenuMsgListViewAdapter
 * @描述 侧滑菜单界面的消息列表
 */
@SuppressLint("NewApi")
public class MenuMsgListViewAdapter extends BaseAdapter {

    /**
     * Cached child views of one message row; msgBox is the box last bound to this row.
     */
    public static class ViewHolder {
        RelativeLayout rv_menu_right_item; // 条目按钮控件
        ImageView iv_head;         // 头像图片
        TextView tv_name;          // 姓名
        TextView tv_unreadNum;     // 条目中间未读数
        TextView tv_time;          // 时间
        TextView tv_content;       // 消息内容
        TextView tv_des;           // 点击显示删除
        public MsgBox msgBox;
        ImageView iv_strong_recommend; //强力推荐图标
    }

    private ArrayList<MsgBox> msgBoxes = null;
    private LookBaseActivity activity = null;
    private RightMenuFragment fragment;
    private SmileyParser mSmileyParser;

    public MenuMsgListViewAdapter(LookBaseActivity activity, RightMenuFragment fragment,
                                  ArrayList<MsgBox> msgBoxes) {
        super();
        this.fragment = fragment;
        this.msgBoxes = msgBoxes;
        this.activity = activity;
        mSmileyParser = SmileyParser.getInstance(activity);
    }

    @Override
    public int getCount() {
        return msgBoxes.size();
    }

    @Override
    public Object getItem(int position) {
        return msgBoxes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            view = View.inflate(activity, AppResources.layout.menu_right_msg_item_layout, null);
            holder = new ViewHolder();
            holder.rv_menu_right_item = (RelativeLayout) view.findViewById(AppResources.id.rv_menu_right_item);

            holder.iv_head = (ImageView) view.findViewById(AppResources.id.iv_menu_right_item_head);
            holder.tv_unreadNum = (TextView) view.findViewById(AppResources.id.tv_menu_right_item_unread_num);
            holder.tv_name = (TextView) view.findViewById(AppResources.id.tv_menu_right_item_name);
            holder.tv_time = (TextView) view.findViewById(AppResources.id.tv_menu_right_item_time);
            holder.tv_content = (TextView) view.findViewById(AppResources.id.tv_menu_right_item_content);
            holder.tv_des = (TextView) view.findViewById(AppResources.id.tv_menu_right_item_del);
            holder.iv_strong_recommend = (ImageView) view.findViewById(AppResources.id.iv_menu_right_item_strong_recommend);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        MsgBox msgBox = msgBoxes.get(position);
        if (msgBox != null) {
            User user = msgBox.getUserView();
            if (user != null) {
                setImageByUrl(holder.iv_head, user.getIconUrl());
                holder.tv_name.setText(user.getNickName());
                // The row of the user in chatUser shows no unread badge. That match is used once:
                // chatUser is cleared and the box's count is zeroed, so later binds show the badge
                // normally again.
                if (chatUser == null || !chatUser.getId().equals(user.getId())) {
                    // 未读数
                    int unReadCount = msgBox.getUnReadCount();
                    // A count of zero or below hides the badge; any positive count shows it.
                    if (unReadCount < 1) {
                        holder.tv_unreadNum.setVisibility(View.GONE);
                    } else {
                        // Appending "" selects setText(CharSequence); setText(int) would treat the
                        // count as a resource id.
                        holder.tv_unreadNum.setText(unReadCount + "");
                        holder.tv_unreadNum.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.tv_unreadNum.setVisibility(View.GONE);
                    chatUser = null;
                    msgBox.setUnReadCount(0);
                }
                holder.tv_time.setText(msgBox.getSendTime());
                // The content is parsed as HTML first, then smiley codes in the result are
                // replaced.
                holder.tv_content.setText(mSmileyParser.parse(Html.fromHtml(msgBox.getContent())));
                holder.msgBox = msgBox;
                // The tag carries the User, so fragment.onClick can tell which conversation was
                // tapped.
                holder.rv_menu_right_item.setTag(user);
                holder.rv_menu_right_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fragment.onClick(v);
                    }
                });

                // The delete button's tag carries the MsgBox, so the fragment can remove it with
                // clearMsgBox.
                holder.tv_des.setTag(msgBox);
                holder.tv_des.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fragment.onClick(v);
                    }
                });

                // 设置是否为强力推荐
                if (msgBox.getIsStrong() == 1) {
                    holder.iv_strong_recommend.setBackgroundResource(AppResources.drawable.msg_item_promote_icon);
                    holder.iv_strong_recommend.setVisibility(View.VISIBLE);
                } else if (user.getVipLevel() > -1) {
                    holder.iv_strong_recommend.setBackgroundResource(AppResources.drawable.msg_item_vip_icon);
                    holder.iv_strong_recommend.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_strong_recommend.setVisibility(View.GONE);
                }
            }
        }

        // The cast requires the item layout's root to be a SlideItemLayout. A fresh listener is
        // attached on every bind.
        SlideItemLayout slideItemLayout = (SlideItemLayout) view;
        slideItemLayout.setOnStateChangeListener(new MyOnStateChangeListener());
        return view;
    }

    /**
     * 设置数据
     *
     * @param msgBoxList
     */
    public void setData(ArrayList<MsgBox> msgBoxList) {
        // Appends to the shared list without notifying; the caller must call notifyDataSetChanged.
        msgBoxes.addAll(msgBoxList);
    }

    /**
     * 清除适配器中的数据
     */
    public void clearData() {
        if (msgBoxes != null) {
            msgBoxes.clear();
            notifyDataSetChanged();
        }
    }
    
    /**
     * 清除单个会话消息
     */
    public void clearMsgBox(MsgBox msg){
    	if(msgBoxes != null){
    		msgBoxes.remove(msg);
            // The open row is closed before the list changes, so its swiped state does not carry
            // over to the row that takes its place.
            if (slideLayout != null) {
                slideLayout.closeMenu();
            }
    		notifyDataSetChanged();
    	}
    }

    /**
     * Tracks the one item whose menu is open in slideLayout, so at most one row stays swiped open.
     */
    class MyOnStateChangeListener implements SlideItemLayout.OnStateChangeListener {

        @Override
        public void onOpen(SlideItemLayout slideItemLayout) {
            slideLayout = slideItemLayout;
        }

        @Override
        public void onMove(SlideItemLayout slideItemLayout) {
            // When a different row starts sliding, the previously open row is closed.
            if (slideLayout != null && slideLayout != slideItemLayout) {
                slideLayout.closeMenu();
            }
        }

        @Override
        public void onClose(SlideItemLayout slideItemLayout) {
            // A close is ignored unless it comes from the tracked row, so a late close from an
            // older row cannot clear the current one.
            if (slideLayout == slideItemLayout) {
                slideLayout = null;
            }
        }

        @Override
        public void onOnClick(SlideItemLayout slideItemLayout) {

        }
    }

    public SlideItemLayout slideLayout = null;

    /**
     * 显示网络图片，加载中或失败时显示默认头像
     *
     * @param imageView
     */
    public void setImageByUrl(ImageView imageView, String url) {
        // Only URLs starting with "http" are loaded, shown as a circle, with the default head on
        // load and on error. Otherwise the default head is shown.
        if (!StringUtils.isEmpty(url) && url.startsWith("http")) {
            Glide.with(activity).load(url).placeholder(AppResources.drawable.default_head_round)
                    .error(AppResources.drawable.default_head_round)
                    .bitmapTransform(new CropCircleTransformation(activity))
                    .into(imageView);
        } else {
            Glide.clear(imageView);
            imageView.setImageResource(AppResources.drawable.default_head_round);
        }
    }

    private User chatUser;

    public User getChatUser() {
        return chatUser;
    }

    /**
     * Marks the user whose row will drop its unread count on its next bind.
     */
    public void setChatUser(User chatUser) {
        this.chatUser = chatUser;
    }

}
