package com.app.lookUI.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The holder of the rows of a {@link BaseRecyclerAdapter}.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

	public BaseViewHolder(View itemView) {
		super(itemView);
	}
}
