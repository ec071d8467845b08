/*
 * Callback contract for reporting a click on an item view with its position.
 */
package com.app.lookUI.adapter.viewholder.listener;

import android.view.View;

public interface ItemListener {
	public void onItemClick(View item, int position);
}
