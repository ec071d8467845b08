/*
 * Shows stranger voice entries in a list, each with time and last message, plus either the user's
 * avatar and nickname or an anonymous placeholder, depending on isMeet. Clicks on the chat area
 * and the head area go to the activity's onClick, which tells rows apart by the view tags: the
 * User for the chat area and the StrangVoiceUser for the head area. updateVoiceUser queues one
 * change that the next getView call applies and then discards. setData appends and setItemByIndex
 * replaces without refreshing, while clearData refreshes.
 */
package com.app.lookUI.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.StrangVoiceUser;
import com.app.entity.model.User;
import com.app.lookUI.activity.StrangeVoiceListActivity;
import com.base.util.text.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 陌生人声音信息
 */
@SuppressLint("NewApi")
public class StrangeVoiceListViewAdapter extends BaseAdapter
{
    private StrangeVoiceListActivity activity;
    private List<StrangVoiceUser>    strangVoiceUsers;
    /**
     * A pending update consumed by the next getView call. Only its isMeet value is copied, and
     * only into the entry with the same user id.
     */
    private StrangVoiceUser          updateVoiceUser;

    public StrangeVoiceListViewAdapter(StrangeVoiceListActivity activity)
    {
        this.activity = activity;
        this.strangVoiceUsers = new ArrayList<StrangVoiceUser>();
    }

    @Override
    public int getCount()
    {
        return this.strangVoiceUsers.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return this.strangVoiceUsers.get(arg0);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A new row inflates its layout and keeps its views in a holder set as the tag; a recycled
        // row reuses that holder.
        if (convertView == null)
        {
            convertView = View.inflate(this.activity, AppResources.LayoutRes.strange_voice_item_layout, null);
            holder = new ViewHolder();
            holder.rv_head = (RelativeLayout) convertView.findViewById(AppResources.IdRes.rv_strange_voice_item_image);
            holder.iv_head = (ImageView) convertView.findViewById(AppResources.IdRes.iv_strange_voice_item_image);
            holder.tv_name = (TextView) convertView.findViewById(AppResources.IdRes.tv_strange_voice_item_name);
            holder.tv_content = (TextView) convertView.findViewById(AppResources.IdRes.tv_strange_voice_item_content);
            holder.tv_time = (TextView) convertView.findViewById(AppResources.IdRes.tv_strange_voice_item_time);
            holder.ll_chat = (LinearLayout) convertView.findViewById(AppResources.IdRes.ll_strange_voice_item_chat);
            holder.iv_chat = (ImageView) convertView.findViewById(AppResources.IdRes.tv_strange_voice_item_chat);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        StrangVoiceUser strangVoiceUser = this.strangVoiceUsers.get(position);
        if (null != strangVoiceUser)
        {
            User user = strangVoiceUser.getUserView();
            // 更新的数据需要特殊处理
            if (this.updateVoiceUser != null)
            {
                User updateUser = this.updateVoiceUser.getUserView();
                if (updateUser != null && user != null)
                {
                    if (updateUser.getId().equals(user.getId()))
                    {
                        strangVoiceUser.setIsMeet(this.updateVoiceUser.getIsMeet());
                    }
                }
                this.updateVoiceUser = null;
            }
            // If the entry has no user, none of the row's views are set, so a recycled row keeps
            // its previous contents.
            if (user != null)
            {
                // only a met user (isMeet == 1) shows avatar and nickname
                if (strangVoiceUser.getIsMeet() == 1)
                {
                    setImageByUrl(holder.iv_head, user.getIconUrl());
                    holder.tv_name.setText(user.getNickName());
                }
                else
                {
                    // Glide.clear cancels any load still pending on this recycled view, so an
                    // earlier user's avatar can't arrive after the anonymous head is set.
                    Glide.clear(holder.iv_head);
                    holder.iv_head.setBackgroundResource(AppResources.DrawableRes.default_head_round);
                    holder.tv_name.setText("神秘人");
                }
                holder.tv_time.setText(strangVoiceUser.getAddTime());
                holder.tv_content.setText(strangVoiceUser.getLastMsg());
                // A new listener is set on every bind. The tags tell the activity which row's user
                // and entry were clicked.
                holder.ll_chat.setTag(user);
                holder.ll_chat.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View arg0)
                    {
                        StrangeVoiceListViewAdapter.this.activity.onClick(arg0);
                    }
                });
                holder.rv_head.setTag(strangVoiceUser);
                holder.rv_head.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View arg0)
                    {
                        StrangeVoiceListViewAdapter.this.activity.onClick(arg0);
                    }
                });
                holder.strangVoiceUser = strangVoiceUser;
                holder.user = user;
            }
        }
        return convertView;
    }

    /**
     * Appends without notifyDataSetChanged, so the caller refreshes the list.
     */
    public void setData(List<StrangVoiceUser> userList)
    {
        this.strangVoiceUsers.addAll(userList);
    }

    public void clearData()
    {
        if (this.strangVoiceUsers != null)
        {
            this.strangVoiceUsers.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the entry at index without refreshing. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void setItemByIndex(int index, StrangVoiceUser user)
    {
        if (this.strangVoiceUsers != null)
        {
            this.strangVoiceUsers.set(index, user);
        }

    }

    /**
     * Loads only URLs starting with "http", cropped to a circle with the default round head as
     * placeholder and error image. An empty or non-http URL leaves the view unchanged.
     */
    public void setImageByUrl(ImageView iv_head, String url)
    {
        if (!StringUtils.isEmpty(url))
        {
            if (url.startsWith("http"))
            {
                Glide.with(this.activity).load(url).placeholder(AppResources.DrawableRes.default_head_round).error(AppResources.DrawableRes.default_head_round).bitmapTransform(new CropCircleTransformation(this.activity)).into(iv_head);
            }
        }
    }

    /**
     * A null argument is ignored and keeps any update already pending. Otherwise it replaces the
     * pending update.
     */
    public void updateVoiceUser(StrangVoiceUser voiceUser)
    {
        if (null != voiceUser)
        {
            this.updateVoiceUser = voiceUser;
        }
    }

    /**
     * user and strangVoiceUser are public so code holding the row's tag can read which entry it
     * shows.
     */
    public static class ViewHolder
    {
        RelativeLayout   rv_head;
        ImageView        iv_head, iv_chat;
        TextView         tv_name, tv_content, tv_time;
        LinearLayout     ll_chat;
        public User              user;
        public StrangVoiceUser   strangVoiceUser;
    }

}
