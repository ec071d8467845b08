package com.app.lookUI.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.lookUI.adapter.viewholder.listener.ItemListener;

/**
 * A RecyclerView adapter whose rows tell the item listener when they are tapped, with their
 * position. Subclasses call super.onBindViewHolder.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ItemListener itemListener;

	public void setOnItemListener(ItemListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onItemClick(v, position);
				}
			}
		});
	}
}
