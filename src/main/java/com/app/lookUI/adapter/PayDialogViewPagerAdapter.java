/*
 * Pages a fixed list of prebuilt views in a ViewPager. instantiateItem adds the view at a position
 * to the container and returns that same view as the page key. isViewFromObject matches that key
 * by identity, and destroyItem removes the view again. A null list gives zero pages.
 */
package com.app.lookUI.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PayDialogViewPagerAdapter extends PagerAdapter {

    public PayDialogViewPagerAdapter(List<View> mViewList) {
        this.mViewList = mViewList;
    }

    //用来存放页面视图
    private List<View> mViewList;

    /**
     * 判断视图是否与对象对应
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 销毁position位置的界面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViewList.get(position));
    }

    /**
     * 初始化position位置的界面
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));

        return mViewList.get(position);
    }

    /**
     * Item的个数
     */
    @Override
    public int getCount() {
        return mViewList == null ? 0 : mViewList.size();
    }

}
