/*
 * Supplies the rows of a list of recharge options. Each row shows an amount, a diamond count and a
 * bonus diamond count from one ServiceConfig. The owning MyBalanceFragment fills the list through
 * setData and clearData, and rows are inflated with the fragment's activity. Rows reuse their
 * child views through a ViewHolder kept as the view tag. A click on the bonus area goes to the
 * fragment's onClick, and the clicked view carries that row's ServiceConfig as its tag.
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
import com.app.lookUI.fragment.MyBalanceFragment;

import java.util.ArrayList;
import java.util.List;

public class BalanceRecharCenterAdapter extends BaseAdapter {
	private MyBalanceFragment fragment;
	private List<ServiceConfig> configs = null;
	
	public BalanceRecharCenterAdapter(MyBalanceFragment fragment) {
		super();
		this.fragment = fragment;
		this.configs = new ArrayList<ServiceConfig>();
	}
	
	/**
	 * Appends rather than replaces, so call clearData first to reload. Neither method refreshes
	 * the list, so the caller must notify the adapter afterwards.
	 */
	public void setData(List<ServiceConfig> tem) {
		configs.addAll(tem);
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
		// Only a freshly inflated row looks up its child views; a recycled row takes the holder
		// back from its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(fragment.getActivity(), AppResources.LayoutRes.recharge_center_item, null);
			holder.tv_amount = (TextView) convertView.findViewById(AppResources.IdRes.tv_recharge_item_amount);
			holder.tv_count = (TextView) convertView.findViewById(AppResources.IdRes.tv_recharge_item_count);
			holder.tv_give_count = (TextView) convertView.findViewById(AppResources.IdRes.tv_recharge_item_give_count);
			holder.ll_give = (LinearLayout) convertView.findViewById(AppResources.IdRes.ll_recharge_item_give);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServiceConfig config = configs.get(position);
		if(config != null) {
			// The text is parsed as HTML so the &yen entity shows as the currency sign, not as
			// literal characters.
			holder.tv_amount.setText(Html.fromHtml("&yen "+String.valueOf(config.getAmount())));
			holder.tv_count.setText(config.getDiamondCount()+"");
			holder.tv_give_count.setText(config.getGivingDiamondCount()+"");
			// The tag is reset on every bind because a recycled row may have shown another option.
			// It lets the fragment's click handler get this row's config from the clicked view.
			holder.ll_give.setTag(config);
			holder.ll_give.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fragment.onClick(v);
				}
			});
			holder.config = config;
		}
		
		return convertView;
	}
	
	public static class ViewHolder{
		public ServiceConfig config;
		TextView tv_amount;
		TextView tv_count;
		TextView tv_give_count;
		LinearLayout ll_give;
	}

}
