/*
 * Shows a list of fans. Each row has a circular avatar, nickname, follow time and signature, read
 * from a FansUser entry and its user view. Rows reuse their child views through a ViewHolder kept
 * in the view tag. setData appends without refreshing, so the owner must notify the adapter
 * afterwards, while clearData empties the list and refreshes at once. No click handling is
 * attached to the rows here.
 */
package com.app.lookUI.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.FansUser;
import com.app.entity.model.User;
import com.app.lookUI.LookBaseActivity;
import com.base.util.text.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

@SuppressLint("NewApi")
public class FansListViewAdapter extends BaseAdapter {
	
	private LookBaseActivity activity;
	private List<FansUser> fansUserList;
	public FansListViewAdapter(LookBaseActivity activity) {
		this.activity = activity;
		fansUserList = new ArrayList<FansUser>();
	}

	@Override
	public int getCount() {
		return fansUserList.size();
	}

	@Override
	public Object getItem(int position) {  
		return fansUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, AppResources.LayoutRes.fans_item_layout, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(AppResources.IdRes.iv_fans_item_head);
			holder.tv_name = (TextView) convertView.findViewById(AppResources.IdRes.tv_fans_item_name);
			holder.tv_time = (TextView) convertView.findViewById(AppResources.IdRes.tv_fans_item_time);
			holder.tv_content = (TextView) convertView.findViewById(AppResources.IdRes.tv_fans_item_content);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		FansUser fansUser = fansUserList.get(position);
		// Fields are set only when both the entry and its user view exist.
		if(fansUser != null) {
			User user = fansUser.getUserView();
			if(user != null) {
				setImageByUrl(holder.iv_head, user.getIconUrl());
				holder.tv_name.setText(user.getNickName());
				holder.tv_time.setText(fansUser.getAddTime());
				holder.tv_content.setText(user.getSignature());
				// Records the user shown in this row, so code holding the row view can read it
				// through the tag.
				holder.user = user;
				
			}
		}
		return convertView;
	}

	/**
	 * Appends to the existing entries, so call clearData first to replace them. Notify the adapter
	 * afterwards, because this method does not.
	 */
	public void setData(List<FansUser> tem) {
		fansUserList.addAll(tem);
	}

	public void clearData() {
		if (fansUserList != null) {
			fansUserList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Only urls starting with "http" are loaded, which covers https too. Empty or other urls show
	 * the default avatar. Avatars are cropped to a circle.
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
		// Reached for an empty url or one not starting with "http". Clearing keeps a late load for
		// the view's earlier row from overwriting the default avatar.
		Glide.clear(imageView);
		imageView.setImageResource(AppResources.DrawableRes.default_head_round);
	}
	public static class ViewHolder {
		public User user;
		ImageView iv_head;
		TextView tv_name, tv_time;
		TextView tv_content;
	}

}
