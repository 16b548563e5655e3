/*
 * Draws one month as a seven-column, six-row grid of day numbers, lets the user pick a day by
 * tapping and move between months, and mirrors the chosen date into two optional text views. The
 * selected year, month (0-based, as in Calendar) and day are the shared state.
 * onLeftClick/onRightClick change the month through changeMonth, taps go through onTouchEvent, and
 * both end in showText plus invalidate so the labels and the grid stay in step. Marker data is
 * dropped on every month change and must be pushed again with setDaysHasThingList.
 */
package com.dg11185.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月历控件：按周排列一个月的日期，圆点标出有事项的日子，点击选中某一天；
 * 左右翻月由 onLeftClick/onRightClick 完成，选中的年月日显示在 setTextView 给出的两个文本上。
 */
public class MonthDateView extends View {

    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSelYear;
    private int mSelMonth;
    private int mSelDay;
    /**
     * Day numbers (1-based) that get a marker dot; the field is replaced with a new list each
     * time, so the caller's list is never kept.
     */
    private List<Integer> daysHasThingList = new ArrayList<>();
    private TextView tvDate;
    private TextView tvWeek;
    private DateClick dateClick;
    /**
     * Where the finger went down; the tap is resolved from these on ACTION_UP, so the lift
     * position is ignored.
     */
    private float downX;
    private float downY;

    public interface DateClick {
        void onClickOnDate();
    }

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts on today's date.
        Calendar calendar = Calendar.getInstance();
        mSelYear = calendar.get(Calendar.YEAR);
        mSelMonth = calendar.get(Calendar.MONTH);
        mSelDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setTextView(TextView date, TextView week) {
        tvDate = date;
        tvWeek = week;
        // Fills the labels right away so they are not blank until the first selection.
        showText();
    }

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    /** 标出 year 年 month 月（0 起）中有事项的日子；其他月份的标记不显示 */
    public void setDaysHasThingList(List<Integer> days, int year, int month) {
        daysHasThingList = new ArrayList<>();
        // Data for a month other than the one shown leaves the markers empty, so a reply that
        // arrives after a month change cannot mark the wrong days.
        if (days != null && year == mSelYear && month == mSelMonth) {
            daysHasThingList.addAll(days);
        }
        invalidate();
    }

    public int getmSelYear() {
        return mSelYear;
    }

    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    public void onLeftClick() {
        // Going back from January (0) wraps to December (11) of the previous year.
        if (mSelMonth == 0) {
            mSelYear--;
            mSelMonth = 11;
        } else {
            mSelMonth--;
        }
        changeMonth();
    }

    public void onRightClick() {
        if (mSelMonth == 11) {
            mSelYear++;
            mSelMonth = 0;
        } else {
            mSelMonth++;
        }
        changeMonth();
    }

    /** 翻月后选中日不超过该月天数，标记清空，等新数据 */
    private void changeMonth() {
        // Example: moving forward from 31 January gives min(31, 28) = 28 February in a common
        // year.
        mSelDay = Math.min(mSelDay, daysOfMonth());
        daysHasThingList = new ArrayList<>();
        showText();
        invalidate();
    }

    private int daysOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields so only the set year, month and day count.
        calendar.clear();
        calendar.set(mSelYear, mSelMonth, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 该月 1 日是星期几（0 为星期日） */
    private int firstWeekDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mSelYear, mSelMonth, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the 0-6 index
        // used by WEEKS and by the grid columns.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private void showText() {
        if (tvDate != null) {
            tvDate.setText(mSelYear + "年" + (mSelMonth + 1) + "月" + mSelDay + "日");
        }
        if (tvWeek != null) {
            // Weekday of the selected day: if the 1st is a Wednesday (3), the 10th is (3 + 9) % 7
            // = 5, which is 星期五.
            tvWeek.setText(WEEKS[(firstWeekDay() + mSelDay - 1) % 7]);
        }
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        // Six rows are enough for any month: a 31-day month starting on a Saturday ends in cell 6
        // + 30 = 36, which is row 5.
        return getHeight() / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = cellWidth();
        float h = cellHeight();
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        int first = firstWeekDay();
        for (int day = 1; day <= daysOfMonth(); day++) {
            // Cells are numbered row by row from the first column and offset by the weekday of the
            // 1st.
            int cell = first + day - 1;
            float cx = (cell % 7) * w + w / 2;
            float cy = (cell / 7) * h + h / 2;
            if (day == mSelDay) {
                paint.setColor(0xFF1E88E5);
                canvas.drawCircle(cx, cy, Math.min(w, h) / 2.5f, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(0xFF333333);
            }
            // Lifting the baseline by a third of the text size roughly centres the digits on cy.
            canvas.drawText(String.valueOf(day), cx, cy + paint.getTextSize() / 3, paint);
            if (daysHasThingList.contains(day)) {
                paint.setColor(0xFFFF8A00);
                // The marker dot sits below the number, a third of a cell under the centre.
                canvas.drawCircle(cx, cy + h / 3, 2.5f * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on DOWN is what makes the view receive the matching UP.
                return true;
            case MotionEvent.ACTION_UP:
                // Before layout the cell size is zero, and the division below would not give a
                // usable cell.
                if (getWidth() == 0 || getHeight() == 0) {
                    return true;
                }
                // Example: a 700 by 600 view has 100 by 100 cells; a press at (250, 130) is row 1,
                // column 2, so cell 9, and with the 1st in column 3 that is day 7.
                int cell = (int) (downY / cellHeight()) * 7 + (int) (downX / cellWidth());
                int day = cell - firstWeekDay() + 1;
                // Taps on empty cells before the 1st or after the last day are ignored but still
                // consumed.
                if (day >= 1 && day <= daysOfMonth()) {
                    mSelDay = day;
                    showText();
                    invalidate();
                    if (dateClick != null) {
                        dateClick.onClickOnDate();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
