/*
 * Base activity that loads the layout named by the subclass's getLayoutId() and lets the user
 * close the page by swiping right from the left edge. onCreate builds the SwipeBackLayout before
 * setting the content. onPostCreate attaches it once onCreate has finished. The
 * SwipeBackActivityBase methods hand everything to that one layout.
 */
package com.dg11185.car;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dg11185.ui.swipeback.SwipeBackActivityBase;
import com.dg11185.ui.swipeback.SwipeBackLayout;

/**
 * 页面基类：onCreate 中装入 getLayoutId() 的布局，从左边缘右滑关闭页面
 */
public abstract class BaseSwipeBackActivity extends AppCompatActivity implements SwipeBackActivityBase {

    private SwipeBackLayout mSwipeBackLayout;

    /** 本页面的布局 */
    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
        setContentView(getLayoutId());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onCreate has set the content view, so the layout is attached to a page
        // whose content already exists.
        mSwipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }
}
