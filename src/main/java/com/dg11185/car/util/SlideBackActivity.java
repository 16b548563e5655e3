/*
 * Adds swipe-to-close to subclasses: the SwipeBackLayout is created in onCreate and attached in
 * onPostCreate, which runs after the subclass's onCreate has set its content view.
 */
package com.dg11185.car.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dg11185.ui.swipeback.SwipeBackLayout;

/**
 * 旧的页面基类：子类自己 setContentView，从左边缘右滑关闭页面
 */
public class SlideBackActivity extends AppCompatActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeBackLayout.attachToActivity(this);
    }
}
