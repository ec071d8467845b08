/*
 * Supplies one page of a gift grid. All pages share the full gift list, and curIndex and pageSize
 * choose the slice this page shows, so several adapters can show consecutive pages of the same
 * list. Each cell shows the gift's image, name and diamond cost. The cell whose position equals
 * positionUpdate gets the selected background. After setItemPositionUpdate the caller must notify
 * the adapter for the highlight to move.
 */
package com.app.lookUI.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.Gift;
import com.bumptech.glide.Glide;

import java.util.List;

public class GiftGridViewAdapter extends BaseAdapter {
    private List<Gift> mDatas;
    private LayoutInflater inflater;
    /**
     * -1 means nothing is selected, because no grid position equals it.
     */
    private int positionUpdate = -1;
    private int imageWidht ;
    private int imageHeight;
    private int curIndex;
    private int pageSize;
    private Context context;
	private Bitmap defaultImage;
    public GiftGridViewAdapter(Context context, List<Gift> datas,
    		int curIndex, int pageSize) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        mDatas = datas;
        this.curIndex = curIndex;
        this.pageSize = pageSize;
        // Width and height are read from the same dimension resource, which makes the requested
        // size square.
        imageWidht = (int) context.getResources().getDimension(AppResources.ResDimen.setting_userinfo_40dp);
        imageHeight = (int) context.getResources().getDimension(AppResources.ResDimen.setting_userinfo_40dp);
    }

    @Override
    public int getCount() {
    		// Example with 20 gifts and pageSize 8: pages 0 and 1 have 8 cells, since 20 > 8 and
    		// 20 > 16, and page 2 has 20 - 16 = 4. With exactly 16 gifts, page 1 falls to the
    		// second branch and gets 16 - 8 = 8.
    		return mDatas.size() > ((curIndex + 1) * pageSize) ? pageSize : (mDatas.size() - (curIndex * pageSize));
    }

    @Override
    public Object getItem(int position) {
        // Positions are local to the page, and adding curIndex * pageSize maps them into the
        // shared list. Position 3 on page 2 with pageSize 8 is gift 19.
        return mDatas.get((curIndex * pageSize) + position);
    }

    @Override
    public long getItemId(int position) {
        return (curIndex * pageSize) + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the cell layout's own params
            // inside the grid.
            convertView = inflater.inflate(com.app.AppResources.LayoutRes.gift_item_gridview, parent, false);
            holder = new ViewHolder();
            holder.ll_gift_item = (LinearLayout) convertView
                    .findViewById(AppResources.IdRes.ll_gift_item);
            holder.gift_image = (ImageView) convertView
                    .findViewById(AppResources.IdRes.iv_gift_item_image);
            holder.gift_name = (TextView) convertView
                    .findViewById(AppResources.IdRes.tv_gift_item_name);
            holder.gift_diamonds = (TextView) convertView
                    .findViewById(AppResources.IdRes.tv_gift_item_diamonds);

            // 使用setTag与getTag使这些控件有了持久性，这样做相当于使用了缓存机制。
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 根据position得到相应的数据
        int index = (curIndex * pageSize) + position;
        Gift tem = mDatas.get(index);
        holder.gift_name.setText(tem.getGiftName());
        holder.gift_diamonds.setText(tem.getCost() + "  钻石");
        setImageByUrl(holder.gift_image, tem.getImageUrl(),imageWidht, imageHeight);

        // positionUpdate is compared with the page-local position, not the list index. Both
        // branches set a background, so a reused cell drops any earlier highlight.
        if (positionUpdate == position){
			 holder.ll_gift_item.setBackgroundResource(AppResources.DrawableRes.pay_select_selected_bg);
		}
        else{
			holder.ll_gift_item.setBackgroundResource(AppResources.DrawableRes.pay_select_default_bg);
		}

        return convertView;
    }

    /**
     * Expects a page-local position. The grid changes only after the adapter is notified.
     */
    public void setItemPositionUpdate(int position) {
        positionUpdate = position;
    }

    class ViewHolder {
        public LinearLayout ll_gift_item;
        public ImageView gift_image;
        public TextView gift_name;
        public TextView gift_diamonds;
    }
/**
 * url must not be null, since startsWith is called on it directly. Only urls starting with "http",
 * https included, start a load.
 */
public void setImageByUrl(ImageView view,String url,int width,int height) {
			
			if(url.startsWith("http")) {
				Glide.with(context)
				.load(url)
				.placeholder(AppResources.DrawableRes.msg_image_bg)
				.error(AppResources.DrawableRes.msg_image_bg)
				.into(view);
			}
		}
}
