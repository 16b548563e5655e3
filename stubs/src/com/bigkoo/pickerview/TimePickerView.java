package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView's TimePickerView (the wheel date/time picker, whose copy with
 * setMinDate/setMaxDate is not served here): a dialog around Android's DatePicker or TimePicker
 * with a title and 取消/确定 buttons (ids android.R.id.button2 / button1); 确定 hands the picked
 * moment to the OnTimeSelectListener.
 */
public class TimePickerView extends Dialog implements View.OnClickListener {

    public enum Type {
        YEAR_MONTH_DAY, HOURS_MIN
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Type type;
    private final TextView title;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private final Calendar time = Calendar.getInstance();
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        this.type = type;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.addView(button(context, android.R.id.button2, "取消"));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button(context, android.R.id.button1, "确定"));
        root.addView(bar);
        if (type == Type.HOURS_MIN) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            root.addView(timePicker);
        } else {
            datePicker = new DatePicker(context);
            root.addView(datePicker);
        }
        setContentView(root);
        setTime(new Date());
    }

    private Button button(Context context, int id, String text) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Puts the text in the bar between 取消 and 确定 rather than in the window title that
     * Dialog.setTitle would set.
     */
    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTime(Date date) {
        time.setTime(date == null ? new Date() : date);
        if (datePicker != null) {
            datePicker.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        } else {
            timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
        }
    }

    /** Years that can be picked, from January 1 of startYear to December 31 of endYear. */
    public void setRange(int startYear, int endYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
        setMinDate(calendar.getTimeInMillis());
        calendar.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
        setMaxDate(calendar.getTimeInMillis());
    }

    public void setMinDate(long millis) {
        if (datePicker != null) {
            datePicker.setMinDate(millis);
        }
    }

    public void setMaxDate(long millis) {
        if (datePicker != null) {
            datePicker.setMaxDate(millis);
        }
    }

    /** The wheels' wrap-around; Android's pickers have none to switch. */
    public void setCyclic(boolean cyclic) {
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.button1 && listener != null) {
            Calendar picked = Calendar.getInstance();
            if (type == Type.HOURS_MIN) {
                picked.setTime(time.getTime());
                picked.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                picked.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            } else {
                picked.clear();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
            picked.set(Calendar.SECOND, 0);
            picked.set(Calendar.MILLISECOND, 0);
            listener.onTimeSelect(picked.getTime());
        }
        dismiss();
    }
}
