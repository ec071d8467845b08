/*
 * Lists followed users for FollowlistActivity. Each row shows a circular avatar, nickname, follow
 * time, signature and a cancel control. Rows reuse their child views through a ViewHolder kept in
 * the view tag. A click on cancel goes to the activity's onClick, and the clicked view carries the
 * row's User as its tag. setData appends without refreshing, while clearData empties the list and
 * notifies the adapter.
 */
package com.app.lookUI.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.FollowUser;
import com.app.entity.model.User;
import com.app.lookUI.activity.FollowlistActivity;
import com.base.util.text.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

@SuppressLint("NewApi")
public class FollowListViewAdapter extends BaseAdapter {
	
	private FollowlistActivity activity;
	private List<FollowUser> followUserList;
	public FollowListViewAdapter(FollowlistActivity activity) {
		this.activity = activity;
		followUserList = new ArrayList<FollowUser>();
	}

	@Override
	public int getCount() {
		return followUserList.size();
	}

	@Override
	public Object getItem(int position) {  
		return followUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, AppResources.LayoutRes.follow_item_layout, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(AppResources.IdRes.iv_follow_item_head);
			holder.tv_name = (TextView) convertView.findViewById(AppResources.IdRes.tv_follow_item_name);
			holder.tv_time = (TextView) convertView.findViewById(AppResources.IdRes.tv_follow_item_time);
			holder.tv_content = (TextView) convertView.findViewById(AppResources.IdRes.tv_follow_item_content);
			holder.tv_cancel = (TextView) convertView.findViewById(AppResources.IdRes.tv_follow_item_cancel);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		FollowUser user = followUserList.get(position);
		if(user != null) {
			User fUser = user.getUserView();
			// Every field, including the cancel listener, is set only when the entry has a user
			// view.
			if(fUser != null) {
				setImageByUrl(holder.iv_head, fUser.getIconUrl());
				holder.tv_name.setText(fUser.getNickName());
				holder.tv_time.setText(user.getAddTime());
				holder.tv_content.setText(fUser.getSignature());
				// The tag holds the User, not the FollowUser entry. It is reset on every bind
				// because rows are recycled, so the activity's handler always gets the user of the
				// row that was clicked.
				holder.tv_cancel.setTag(fUser);
				holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						activity.onClick(v);
					}
				});
				holder.user = fUser;
				
			}
		}
		return convertView;
	}

	/**
	 * Appends to the existing entries, so call clearData first to replace them. Notify the adapter
	 * afterwards, because this method does not.
	 */
	public void setData(List<FollowUser> tem) {
		followUserList.addAll(tem);
	}

	public void clearData() {
		if (followUserList != null) {
			followUserList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Only urls starting with "http", including https, are loaded and cropped to a circle. Empty
	 * or other urls show the default head.
	 */
	public void setImageByUrl(ImageView imageView,String url){
		if(!StringUtils.isEmpty(url)){
			if(url.startsWith("http")){
				Glide.with(activity)
				.load(url)
				.placeholder(AppResources.DrawableRes.default_head_round)
				.error(AppResources.DrawableRes.default_head_round)
				.bitmapTransform(new CropCircleTransformation(activity))
				.into(imageView);
				return;
			}
		}
		// Reached for an empty url or one not starting with "http". Clearing keeps a pending load
		// for the view's earlier row from overwriting the default head.
		Glide.clear(imageView);
		imageView.setImageResource(AppResources.DrawableRes.default_head_round);
	}
	/**
	 * user holds the User bound most recently to this row.
	 */
	public static class ViewHolder {
		public User user;
		ImageView iv_head;
		TextView tv_name, tv_time;
		TextView tv_content,tv_cancel;
	}

}
