/*
 * Callback interface with three filter choices, each called with no arguments.
 */
package com.app.e;

public interface SelectListener {

    /**
     * 全选
     */
    public void selectAll();

    /**
     * 同城
     */
    public void selectSameCity();

    /**
     * 活跃
     */
    public void selectHotTemp();
}
