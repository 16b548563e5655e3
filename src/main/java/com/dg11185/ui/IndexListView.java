/*
 * Paints the adapter's section labels down a strip barWidth wide at the right edge, splitting the
 * height evenly among the sections. Touches inside that strip jump the list to the touched
 * section. The strip appears only while setFastScrollEnabled(true) is in force and the adapter
 * implements SectionIndexer.
 */
package com.dg11185.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 带字母索引条的 ListView：开启快速滚动后在右侧画出适配器（SectionIndexer）的分区字母，
 * 按住或点按字母即跳到该分区的第一项
 */
public class IndexListView extends ListView {

    private boolean indexEnabled;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;

    public IndexListView(Context context) {
        this(context, null);
    }

    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = 24 * density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#1E88E5"));
    }

    /** 显示自己的字母索引条，代替系统的快速滚动滑块 */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // The platform fast-scroll thumb is never turned on here; the flag controls only the
        // custom strip.
        indexEnabled = enabled;
        invalidate();
    }

    private Object[] getSections() {
        ListAdapter adapter = getAdapter();
        if (indexEnabled && adapter instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) adapter).getSections();
            return sections == null ? new Object[0] : sections;
        }
        return new Object[0];
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = getSections();
        if (sections.length == 0) {
            return;
        }
        // Each label's baseline centres it in its cell: with a height of 1040 and 26 sections,
        // each cell is 40 and label i sits at 40i + (40 + textSize)/2.
        float cell = (float) getHeight() / sections.length;
        float x = getWidth() - barWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), x, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = getSections();
        // Touches in the strip are consumed, even ACTION_UP, so the list does not also scroll or
        // click there.
        if (sections.length > 0 && ev.getX() >= getWidth() - barWidth) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Maps y to a section the same way the labels are drawn: y 500 of 1040 with 26
                // sections gives 12. The clamp covers drags above or below the view.
                int section = (int) (ev.getY() / getHeight() * sections.length);
                section = Math.max(0, Math.min(sections.length - 1, section));
                setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
