/*
 * Callbacks for toggles, indexed selections and clicks on a view.
 */
package com.app.e;

import android.view.View;

public interface ViewActionListener {

    /**
     * Takes status before index, while onSelected takes index first.
     */
    void onToggled(boolean status, int index, View view);

    void onSelected(int index, boolean status, View view);

    void onClick(View view);
}
