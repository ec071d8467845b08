/*
 * Callback contract for reporting a long press on an item view together with its position.
 */
package com.app.lookUI.adapter.viewholder.listener;

import android.view.View;

public interface LongItemListener {
	/** 长按监听 */
	public void onItemLongClick(View item, int position);
}
