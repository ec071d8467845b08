/*
 * Shows paid-service diamond packages with a price, diamond count and bonus count, highlighting
 * one selected row. Rows are reused through a ViewHolder kept in the view tag. The selection is a
 * single stored position, compared against each position during getView to pick between the
 * selected and default backgrounds. setItemPositionUpdate only stores the position, so the caller
 * must refresh the list for the highlight to move. setData appends, and clearData empties the list
 * without notifying.
 */
package com.app.lookUI.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.ServiceConfig;
import com.app.lookUI.LookBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 ServiceDiamondAdapter
 * @描述 付费服务中心钻石列表适配器
 */
public class ServiceDiamondAdapter extends BaseAdapter {

    /**
     * Caches row views; diamondConfig records the ServiceConfig last bound to the row.
     */
    public static class ViewHolder {
        TextView tv_amount; // 现在的价格
        TextView tv_count; // 钻石数
        TextView tv_give_count; // 赠送的钻石数
        LinearLayout ll_item; // 条目项
        public ServiceConfig diamondConfig;
    }

    private LookBaseActivity activity = null;
    private List<ServiceConfig> configs = null;
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int positionUpdate = -1;

    public ServiceDiamondAdapter(LookBaseActivity activity) {
        super();
        this.activity = activity;
        this.configs = new ArrayList<>();
    }

    public void setData(List<ServiceConfig> list) {
        configs.addAll(list);
    }

    public void clearData() {
        configs.clear();
    }

    @Override
    public int getCount() {
        return configs.size();
    }

    @Override
    public Object getItem(int position) {
        return configs.get(position);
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
            holder = new ViewHolder();
            view = View.inflate(activity, AppResources.layout.service_diamond_item, null);
            holder.ll_item = (LinearLayout) view.findViewById(AppResources.id.ll_diamond_item);
            holder.tv_amount = (TextView) view.findViewById(AppResources.id.tv_diamond_item_amount);
            holder.tv_count = (TextView) view.findViewById(AppResources.id.tv_diamond_item_count);
            holder.tv_give_count = (TextView) view.findViewById(AppResources.id.tv_diamond_item_give_count);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // 取值
        ServiceConfig config = configs.get(position);
        if (config != null) {
            // The amount follows an HTML entity prefix and is passed through Html.fromHtml, so the
            // entity is interpreted rather than shown as literal text.
            holder.tv_amount.setText(Html.fromHtml("&yen " + String.valueOf(config.getAmount())));
            // Adding an empty string makes these numbers text, so setText does not treat them as
            // resource ids.
            holder.tv_count.setText(config.getDiamondCount() + "");
            holder.tv_give_count.setText(config.getGivingDiamondCount() + "");
            holder.diamondConfig = config;
            // Both branches set a background, so a recycled row that was highlighted loses the
            // highlight when it shows another position.
            if (positionUpdate == position) {
                holder.ll_item.setBackgroundResource(AppResources.drawable.pay_select_selected_bg);
            } else {
                holder.ll_item.setBackgroundResource(AppResources.drawable.pay_select_item_default_bg);
            }
        }

        return view;
    }

    /**
     * 设置选中的条目位置
     *
     * @param position
     */
    public void setItemPositionUpdate(int position) {
        // Positions are list indexes; passing -1 or any index past the end clears the highlight on
        // the next redraw.
        positionUpdate = position;
    }
}
