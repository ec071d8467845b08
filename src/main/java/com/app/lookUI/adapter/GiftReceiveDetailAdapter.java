/*
 * Feeds a list with GiftDetail rows, each showing the gift image, an "x N" count and the add time,
 * with the name field hidden. getView recycles row views through a ViewHolder kept in the view's
 * tag. Rows are added with setData and removed with clearData, which works on the one list created
 * in the constructor. setData does not notify the list, so the caller must call
 * notifyDataSetChanged after appending; clearData notifies by itself.
 */
package com.app.lookUI.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.GiftDetail;
import com.app.lookUI.activity.GiftReceiveDetailActivity;
import com.base.util.text.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

@SuppressLint("NewApi")
public class GiftReceiveDetailAdapter extends BaseAdapter {

    /**
     * Used as the context for inflating rows and as the Glide request owner, so image loads follow
     * this activity's lifecycle.
     */
    private GiftReceiveDetailActivity activity;
    /**
     * Created empty in the constructor and never replaced, so the null check in clearData always
     * passes here; setData and clearData change it in place.
     */
    private List<GiftDetail> giftReceives;

    public GiftReceiveDetailAdapter(GiftReceiveDetailActivity activity) {
        this.activity = activity;
        giftReceives = new ArrayList<GiftDetail>();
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
        // The id is simply the position, so an item's id changes whenever rows before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views looked up once; a recycled row reuses the
        // holder stored in its tag and still shows its previous content until the fields below
        // overwrite it.
        if (convertView == null) {
            convertView = View.inflate(activity, AppResources.LayoutRes.gift_detail_item_layout, null);
            holder = new ViewHolder();
            holder.iv_head = (ImageView) convertView.findViewById(AppResources.IdRes.iv_gift_detail_item_head);
            holder.tv_name = (TextView) convertView.findViewById(AppResources.IdRes.tv_gift_detail_item_name);
            holder.tv_count = (TextView) convertView.findViewById(AppResources.IdRes.tv_gift_detail_item_count);
            holder.tv_time = (TextView) convertView.findViewById(AppResources.IdRes.tv_gift_detail_item_time);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GiftDetail detail = giftReceives.get(position);
        // A null entry leaves the recycled row's views as they were.
        if (detail != null) {
            setImageByUrl(holder.iv_head, detail.getGiftUrl());

            //不展示人名
            holder.tv_name.setVisibility(View.GONE);


            // A count of 3 is shown as "x 3".
            holder.tv_count.setText("x " + detail.getGiftCount()); //礼物数量
            holder.tv_time.setText(detail.getAddTime());
            // Keeps the bound model on the holder so code that reads the row's tag can get back to
            // the item.
            holder.giftReceive = detail;
        }

        return convertView;
    }

    public void setData(List<GiftDetail> giftReceivesList) {
        // Appends rather than replaces, so passing the same list twice shows every row twice.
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
            // Cancels any earlier Glide request on this recycled ImageView, so a slow load cannot
            // later replace the default head.
            Glide.clear(imageView);
            imageView.setImageResource(AppResources.DrawableRes.default_head_round);
        }
    }

    public static class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_count;
        TextView tv_time;
        public GiftDetail giftReceive;
    }

}
