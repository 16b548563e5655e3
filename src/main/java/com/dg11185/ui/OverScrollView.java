/*
 * A ScrollView with no behaviour of its own beyond the stock constructors; it only declares two
 * callback interfaces, one for passing the top or bottom edge and one for pull distance and
 * release.
 */
package com.dg11185.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 个人中心的滚动容器，带越界拉动的两个监听接口（个人中心实现它们，但不注册）
 */
public class OverScrollView extends ScrollView {

    /** 越过顶部、底部 */
    public interface OverScrollListener {
        void headerScroll();

        void footerScroll();
    }

    /** 越界拉动的距离（本次、累计）与松手 */
    public interface OverScrollTinyListener {
        void scrollDistance(int tinyDistance, int totalDistance);

        void scrollLoosen();
    }

    public OverScrollView(Context context) {
        super(context);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
