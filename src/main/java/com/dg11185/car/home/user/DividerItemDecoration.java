/*
 * Draws solid divider lines in the core_divider colour between RecyclerView items. getItemOffsets
 * reserves a gap after each item, below it for a vertical list and to its right otherwise, and
 * onDraw fills a rectangle of that size after each visible child. The orientation passed in must
 * match the list's layout direction, or the reserved gap and the drawn line point different ways.
 */
package com.dg11185.car.home.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dg11185.car.R;

/**
 * RecyclerView 列表的分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int mOrientation;
    private int mDividerSize;
    private Paint mPaint;

    /**
     * @param orientation LinearLayoutManager.VERTICAL（1）在条目下方画横线，HORIZONTAL（0）在右侧画竖线
     * @param dividerDp   分割线粗细（dp），0 时不画
     */
    public DividerItemDecoration(Context context, int orientation, int dividerDp) {
        mOrientation = orientation;
        // Dp is converted to pixels and rounded; for example 1 dp at density 3.0 gives 3 px, and 1
        // dp at density 1.5 gives 2 px because 1.5 rounds up.
        mDividerSize = Math.round(dividerDp * context.getResources().getDisplayMetrics().density);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ContextCompat.getColor(context, R.color.core_divider));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any value other than VERTICAL is treated as horizontal; every item, the last one
        // included, gets the gap.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDividerSize);
        } else {
            outRect.set(0, 0, mDividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A size of 0 or less draws nothing, while getItemOffsets still applies that size as the
        // offset.
        if (mDividerSize <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // The line starts past the child's bottom margin and spans the parent's width
                // inside its left and right padding.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDividerSize, mPaint);
            } else {
                // Mirrors the vertical case: past the right margin, spanning the height inside the
                // top and bottom padding.
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + mDividerSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
