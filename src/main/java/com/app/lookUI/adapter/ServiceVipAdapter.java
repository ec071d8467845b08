/*
 * Binds a list of ServiceConfig entries to selectable rows of a pay dialog. Each row splits the
 * service description into its first number, shown in a separate title view, and the remaining
 * text, and shows the second description and a yen-prefixed amount. The row whose index equals
 * positionUpdate gets the selected background, red text and, if present, the discount label; every
 * other row gets the default look. setData appends and clearData empties the list, and neither
 * refreshes the list, so the caller calls notifyDataSetChanged after them and after
 * setItemPositionUpdate.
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
import com.app.widget.dialog.PaySelectDialog;
import com.base.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 会员提供的服务信息适配器
 */
public class ServiceVipAdapter extends BaseAdapter
{
    private List<ServiceConfig>      configs;
    private LookBaseActivity         activity;
    private PaySelectDialog   dialog;
    /**
     * Index of the highlighted row. It starts at 0, so the first row is drawn as selected until
     * setItemPositionUpdate is called, and an index outside the list highlights no row.
     */
    private int                      positionUpdate = 0;

    public ServiceVipAdapter(LookBaseActivity activity, PaySelectDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
        this.configs = new ArrayList<ServiceConfig>();
    }

    public void setData(List<ServiceConfig> list)
    {
        // Appends rather than replaces, so a second call without clearData in between shows the
        // entries twice.
        this.configs.addAll(list);
    }

    public void clearData()
    {
        this.configs.clear();
    }

    @Override
    public int getCount()
    {
        return configs.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return configs.get(arg0);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A new row inflates its layout once and keeps its views in a holder set as the tag; a
        // recycled row reads that holder back, so every field set below has to be set on both
        // paths.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = View.inflate(this.activity, AppResources.LayoutRes.service_vip_item, null);

            holder.ll_item = (LinearLayout) convertView.findViewById(AppResources.IdRes.ll_service_vip_item);
            holder.tv_title = (TextView) convertView.findViewById(AppResources.IdRes.tv_service_vip_title);
            holder.tv_title_vice = (TextView) convertView.findViewById(AppResources.IdRes.tv_service_vip_title_vice);
            holder.tv_second_desc = (TextView) convertView.findViewById(AppResources.IdRes.tv_service_vip_second_desc);
            holder.tv_amount = (TextView) convertView.findViewById(AppResources.IdRes.tv_service_vip_amount);
            holder.tv_price = (TextView) convertView.findViewById(AppResources.IdRes.tv_service_vip_price);
            holder.tv_discount = (TextView) convertView.findViewById(AppResources.IdRes.tv_service_vip_discount);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry returns the row unchanged, still showing whatever a recycled view held
        // before.
        ServiceConfig config = this.configs.get(position);
        if (null != config)
        {
            String serviceDesc = config.getServiceDesc();
            // Example: "12 months VIP" gives "12" in the title and " months VIP" in the vice
            // title. replace removes every occurrence, so "12 months, 12 gifts" leaves " months,
            // gifts".
            String countStr = getCountStr(serviceDesc);
            if (StringUtils.isEmpty(countStr))
            {
                holder.tv_title.setVisibility(View.GONE);
                holder.tv_title_vice.setText(serviceDesc);
            }
            else
            {
                holder.tv_title.setText(countStr);
                holder.tv_title.setVisibility(View.VISIBLE);
                holder.tv_title_vice.setText(serviceDesc.replace(countStr, ""));
            }
            // The second description is parsed as HTML, so markup in the config renders as styled
            // text rather than as raw tags.
            holder.tv_second_desc.setText(Html.fromHtml(config.getSecondDesc()));
            // "&yen " is rendered as the yen sign, e.g. an amount of 30 shows as "¥ 30".
            holder.tv_amount.setText(Html.fromHtml("&yen " + String.valueOf(config.getAmount())));
            holder.vipConfig = config;
            // Both branches set the background, the discount visibility and every text colour,
            // because a recycled row may still carry the other state.
            if (this.positionUpdate == position)
            {
                if (!StringUtils.isEmpty(config.getDiscount()))
                {
                    holder.tv_discount.setText(config.getDiscount());
                    holder.tv_discount.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.tv_discount.setVisibility(View.GONE);
                }
                holder.ll_item.setBackgroundResource(AppResources.DrawableRes.pay_select_selected_bg);
                holder.tv_title.setTextColor(this.activity.getResources().getColor(AppResources.ResColor.color_f00c47));
                holder.tv_title_vice.setTextColor(this.activity.getResources().getColor(AppResources.ResColor.color_f00c47));
                holder.tv_title.setTextColor(this.activity.getResources().getColor(AppResources.ResColor.color_f00c47));
                holder.tv_second_desc.setTextColor(this.activity.getResources().getColor(AppResources.ResColor.color_f00c47));
            }
            else
            {
                holder.ll_item.setBackgroundResource(AppResources.DrawableRes.pay_select_item_default_bg);
                holder.tv_discount.setVisibility(View.GONE);
                holder.tv_title.setTextColor(this.activity.getResources().getColor(AppResources.ResColor.color_333333));
                holder.tv_title_vice.setTextColor(this.activity.getResources().getColor(AppResources.ResColor.color_333333));
                holder.tv_title.setTextColor(this.activity.getResources().getColor(AppResources.ResColor.color_333333));
                holder.tv_second_desc.setTextColor(this.activity.getResources().getColor(AppResources.ResColor.color_333333));
            }
        }
        return convertView;
    }

    /**
     * Only stores the index. The rows change once the list is redrawn.
     */
    public void setItemPositionUpdate(int position)
    {
        this.positionUpdate = position;
    }

    /**
     * Returns the first run of digits in the text, e.g. "3" for "VIP 3 months 90 days". If there
     * is no digit, find() fails and group() throws, and the catch leaves the result empty. The
     * same happens for a null description.
     */
    private String getCountStr(String serviceDesc)
    {
        String result = "";
        try
        {
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(serviceDesc);
            m.find();
            result = m.group();
        }
        catch (Exception e)
        {
            // no number found: the result stays empty
        }
        return result;
    }

    /**
     * vipConfig is public and holds the entry this row shows, so code that gets the row's tag can
     * read the selected config.
     */
    public static class ViewHolder
    {
        LinearLayout  ll_item;
        TextView      tv_title, tv_title_vice, tv_second_desc, tv_amount, tv_price, tv_discount;
        public ServiceConfig vipConfig;
    }

}
