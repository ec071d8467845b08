/*
 * Shows recharge options, each row giving a diamond count and a bonus count from a ServiceConfig.
 * Rows are reused through a ViewHolder stored in the view tag. Each row's give area carries its
 * ServiceConfig as a tag, and its click is forwarded to the activity's onClick. The activity can
 * then read the chosen config from the clicked view. setData appends and clearData empties without
 * notifying, so the caller refreshes the list.
 */
package com.app.lookUI.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.ServiceConfig;
import com.app.lookUI.activity.RechargeCenterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 RecharCenterAdapter
 * @描述 充值中心充值列表适配器
 */
public class RecharCenterAdapter extends BaseAdapter {

    /**
     * Caches row views; config records the ServiceConfig last bound to the row.
     */
    public static class ViewHolder {
        TextView tv_count; // 钻石数
        TextView tv_give_count; // 赠送的钻石数
        LinearLayout ll_give; // 条目项
        public ServiceConfig config;
    }

    private RechargeCenterActivity activity = null;
    private List<ServiceConfig> configs = null;

    public RecharCenterAdapter(RechargeCenterActivity activity) {
        super();
        this.activity = activity;
        // Starts empty so getCount is 0 until setData is called.
        this.configs = new ArrayList<>();
    }

    public void setData(List<ServiceConfig> list) {
        // Appends rather than replaces; call clearData first to reload the list.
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
            view = View.inflate(activity, AppResources.layout.recharge_center_item, null);
            holder.tv_count = (TextView) view.findViewById(AppResources.id.tv_recharge_item_count);
            holder.tv_give_count = (TextView) view.findViewById(AppResources.id.tv_recharge_item_give_count);
            holder.ll_give = (LinearLayout) view.findViewById(AppResources.id.ll_recharge_item_give);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
//		取值
        ServiceConfig config = configs.get(position);
        if (config != null) {
            // Concatenating with an empty string turns the number into text, so setText takes a
            // string instead of treating the value as a resource id.
            holder.tv_count.setText(config.getDiamondCount() + "");

            holder.tv_give_count.setText(config.getGivingDiamondCount() + "");

            // The tag is set on every bind, so a recycled row always points at its current config.
            holder.ll_give.setTag(config);
            holder.ll_give.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.onClick(v);
                }
            });
            holder.config = config;
        }

        return view;
    }
}
