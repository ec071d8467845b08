/*
 * Feeds a list with GiftReceive rows, each showing the sender's round avatar, nickname, an "x N"
 * gift count and the add time. getView inflates a row once and then reuses it through a ViewHolder
 * kept as the view's tag. setData appends to the single list built in the constructor without
 * notifying, so callers must call notifyDataSetChanged themselves; clearData empties the list and
 * notifies.
 */
package com.app.lookUI.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.GiftReceive;
import com.app.lookUI.activity.GiftReceiveListActivity;
import com.base.util.text.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

@SuppressLint("NewApi")
public class GiftReceiveListAdapter extends BaseAdapter {

    /**
     * Context for inflation and owner of the Glide requests, which ties avatar loads to this
     * activity's lifecycle.
     */
    private GiftReceiveListActivity activity;
    /**
     * Never reassigned after the constructor, so clearData's null check always succeeds in the
     * shown code.
     */
    private List<GiftReceive> giftReceives;

    public GiftReceiveListAdapter(GiftReceiveListActivity activity) {
        this.activity = activity;
        giftReceives = new ArrayList<GiftReceive>();
    }

    @Override
    public int getCount() {
        return giftReceives.size();
    }

    @Override
    public Object getItem(int position) {
        return giftReceives.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable when items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row pays for inflation and findViewById; a reused row takes the cached holder
        // and keeps its old text and image until rebound below.
        if (convertView == null) {
            convertView = View.inflate(activity, AppResources.LayoutRes.gift_receive_item_layout, null);
            holder = new ViewHolder();
            holder.iv_head = (ImageView) convertView.findViewById(AppResources.IdRes.iv_gift_receive_item_head);
            holder.tv_name = (TextView) convertView.findViewById(AppResources.IdRes.tv_gift_receive_item_name);
            holder.tv_count = (TextView) convertView.findViewById(AppResources.IdRes.tv_gift_receive_item_count);
            holder.tv_time = (TextView) convertView.findViewById(AppResources.IdRes.tv_gift_receive_item_time);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GiftReceive giftReceive = giftReceives.get(position);
        // For a null entry nothing is rebound, and the recycled row keeps the data it showed
        // before.
        if (giftReceive != null) {
            setImageByUrl(holder.iv_head, giftReceive.getIcon());
            holder.tv_name.setText(giftReceive.getNickname());
            // A gift count of 5 is rendered as "x 5".
            holder.tv_count.setText("x " + giftReceive.getGiftCount()); //礼物数量
            holder.tv_time.setText(giftReceive.getAddTime());
            // Stores the item on the holder so anything that reads the row's tag can get back to
            // its model.
            holder.giftReceive = giftReceive;
        }

        return convertView;
    }

    public void setData(List<GiftReceive> giftReceivesList) {
        // Adds to the existing rows; repeated calls with overlapping lists produce duplicate rows.
        giftReceives.addAll(giftReceivesList);
    }

    public void clearData() {
        if (giftReceives != null) {
            giftReceives.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Loads only URLs starting with "http", cropped to a circle, with default_head_round as
     * placeholder and error image; for any other value, null or empty included, the default head
     * is shown.
     */
    public void setImageByUrl(ImageView imageView, String url) {
        if (!StringUtils.isEmpty(url) && url.startsWith("http")) {
            Glide.with(activity)
                    .load(url)
                    .placeholder(AppResources.DrawableRes.default_head_round)
                    .error(AppResources.DrawableRes.default_head_round)
                    .bitmapTransform(new CropCircleTransformation(activity))
                    .into(imageView);
        } else {
            // Drops any pending load on a recycled ImageView before the default head is set, so an
            // earlier URL cannot overwrite it when it finishes.
            Glide.clear(imageView);
            imageView.setImageResource(AppResources.DrawableRes.default_head_round);
        }
    }

    public static class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_count;
        TextView tv_time;
        public GiftReceive giftReceive;
    }

}
