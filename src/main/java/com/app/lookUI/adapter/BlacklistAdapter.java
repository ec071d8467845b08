/*
 * Backs the blacklist screen's list. Each row shows a blocked user's round avatar, nickname, the
 * time the user was added and a cancel control. SettingBlacklistActivity owns the adapter, loads
 * rows with setData and edits them with addBlackListUser and delBlackUser. None of these methods
 * refresh the list, so the activity must notify the adapter after changing the data. The cancel
 * control carries the row's BlacklistUser as its tag and sends its click to the activity's
 * onClick. getBlacklistUsers returns the live backing list, not a copy.
 */
package com.app.lookUI.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.BlacklistUser;
import com.app.entity.model.User;
import com.app.lookUI.activity.SettingBlacklistActivity;
import com.base.util.text.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class BlacklistAdapter extends BaseAdapter {
	
	private SettingBlacklistActivity activity;
	private List<BlacklistUser> blacklistUsers;
	public BlacklistAdapter(SettingBlacklistActivity activity) {
		this.activity = activity;
		blacklistUsers = new ArrayList<BlacklistUser>();
	}
	
	public void setData(List<BlacklistUser> temp) {
		blacklistUsers.addAll(temp);
	}
	
	/**
	 * Entries are matched by the blocked user's id, not by object identity, so a different
	 * BlacklistUser instance for the same user is also removed. If the given entry has no user
	 * view, nothing happens. Entries without one are skipped, and only the first match is removed.
	 */
	public void delBlackUser(BlacklistUser blacklistUser) {
		User user = blacklistUser.getBlackUserView();
		if( user == null) {
			return;
		}
		for(Iterator<BlacklistUser> it = blacklistUsers.iterator(); it.hasNext();) {
			BlacklistUser blacklistUser2 =  it.next();
			User user2 = blacklistUser2.getBlackUserView();
			if(user2 != null && user.getId().equals(user2.getId())) {
				// The entry is removed through the list rather than the iterator, so the loop must
				// stop at once. Calling next again would throw ConcurrentModificationException.
				blacklistUsers.remove(blacklistUser2);
				break;
			}
		}
	}
	
	public void addBlackListUser(BlacklistUser blacklistUser) {
		blacklistUsers.add(blacklistUser);
	}
	
	public void clearData() {
		blacklistUsers.clear();
	}
	public List<BlacklistUser> getBlacklistUsers() {
		return blacklistUsers;
	}

	@Override
	public int getCount() {
		return blacklistUsers != null ? blacklistUsers.size() : 0;
	}

	@Override
	public Object getItem(int position) {  
		return blacklistUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(activity, AppResources.LayoutRes.blacklist_item_layout, null);
			holder.iv_image = (ImageView) convertView.findViewById(AppResources.IdRes.iv_blacklist_item_image);
			holder.tv_name = (TextView) convertView.findViewById(AppResources.IdRes.tv_blacklist_item_name);
			holder.tv_time = (TextView) convertView.findViewById(AppResources.IdRes.tv_blacklist_item_time);
			holder.tv_cancel = (TextView) convertView.findViewById(AppResources.IdRes.tv_blacklist_item_cancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BlacklistUser user = blacklistUsers.get(position);
		if(user != null) {
			User blackUser = user.getBlackUserView();
			if(blackUser != null) {
				setUserHeadPhoto(holder.iv_image, blackUser.getIconUrl());
				holder.tv_name.setText(blackUser.getNickName());
			}
			String time = user.getAddTime();
			// The else branch has to make the field visible again because a recycled row may have
			// hidden it for an earlier entry with no time.
			if(StringUtils.isEmpty(time)) {
				holder.tv_time.setVisibility(View.GONE);//没有时间时去除文本框
			} else {
				holder.tv_time.setText(time);
				holder.tv_time.setVisibility(View.VISIBLE);
			}
			// The tag is reset on every bind because rows are recycled. It gives the activity's
			// handler this row's entry from the clicked view.
			holder.tv_cancel.setTag(user);
			holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.onClick(v);
				}
			});
			holder.blacklistUser = user;
		}
		
		return convertView;
	}
	
	/**
	 * An empty url issues no load; any pending load is cleared and the default head is shown.
	 */
	private void setUserHeadPhoto(ImageView imageView, String url) {
		if(!StringUtils.isEmpty(url)){
			Glide.with(activity)
					.load(url)
					.placeholder(AppResources.DrawableRes.default_head_round)
					.error(AppResources.DrawableRes.default_head_round)
					.bitmapTransform(new CropCircleTransformation(activity))
					.into(imageView);
		} else {
			// Clearing stops a load still pending for the row this view showed before, which would
			// otherwise replace the default head when it finished.
			Glide.clear(imageView);
			imageView.setImageResource(AppResources.DrawableRes.default_head_round);
		}
	}
	
	/**
	 * Stored as the row's tag. blacklistUser points at the entry last bound to that row.
	 */
	public static class ViewHolder{
		public BlacklistUser blacklistUser;
		ImageView iv_image;
		TextView tv_name, tv_time;
		TextView tv_cancel;
	}

}
