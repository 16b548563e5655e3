/*
 * Full-screen tip dialog that highlights a view passed in by the caller and shows a tip box above
 * it. onCreate calls initView, which sizes the root to the display and gives a placeholder the
 * target's measured size. It moves that placeholder to the target's on-screen Y minus the status
 * bar height and stacks the tip box just above it. Any touch on the root dismisses. A long press
 * on either record button stores the choice in record_type before dismissing, so the caller can
 * read it afterward; 0 means a plain dismissal. The target must already be laid out, and the
 * Context must be an Activity because initView casts it.
 */
package com.dg11185.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dg11185.car.R;

/**
 * 描述：第一次打开的弹出框，提示语音输入
 */
public class FirstVoiceDialog extends Dialog implements View.OnLongClickListener {

    ViewGroup target;
    Context mContext;
    /**
     * Values for record_type, set by a long press on the quick-add or voice button respectively.
     */
    public static final int TEXT_RECORD = 1;
    public static final int VOICE_RECORD = 2;
    public int record_type = 0;

    /**
     * Only the three-argument constructor sets target and mContext, which initView reads.
     */
    public FirstVoiceDialog(Context context) {
        super(context);
    }

    /**
     *实现了一个Dialog的构造方法，第一个参数是Context，第二个参数是Theme资源的id，
     第三个参数是被框住的视图，当点击屏幕上任意位置时 ，Dialog消失
     */
    public FirstVoiceDialog(Context context, int theme, ViewGroup target) {
        super(context, theme);
        this.target = target;
        this.mContext = context;
        // Each new dialog starts with no choice recorded.
        record_type = 0;
    }

    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.dialog_voice_record_tips);
        initView();
        // Both buttons share onLongClick, which tells them apart by id.
        findViewById(R.id.btn_voice_record).setOnLongClickListener(this);
        findViewById(R.id.record_quick_add).setOnLongClickListener(this);
    }

    /**
     * 初始化视图，并且设置各个部分的位置与大小
     */
    private void initView() {
        //作为dialog的主界面，点击的时候dialog消失
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.container);
        //需要通过传入的Context拿到Activity
        Activity activity = (Activity)mContext;
        //全屏的宽度和高度
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The root is stretched to the full display size so a touch anywhere reaches its dismiss
        // listener.
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels,dm.heightPixels));
        int[] xy = new int[2];
        //获取到target在屏幕上的位置XY坐标
        target.getLocationOnScreen(xy);
        Rect frame = new Rect();
        //获取到当前窗口的可视区域，其top即状态栏高度
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // getLocationOnScreen includes the status bar, so its height is subtracted, e.g. a target
        // at screen Y 500 under a 60 px bar is translated to 440.
        int statusBarHeight = frame.top;
        LinearLayout target_layout = (LinearLayout)findViewById(R.id.target);
        ViewGroup.LayoutParams params = target_layout.getLayoutParams();
        //设置宽高，与target的大小一样
        params.width = target.getMeasuredWidth();
        params.height = target.getMeasuredHeight();
        target_layout.setLayoutParams(params);
        //平移到target所在的位置
        target_layout.setTranslationY(xy[1]-statusBarHeight);
        //提示框的高度与宽度相同，平移到target的上方
        FrameLayout ll_voice_tips = (FrameLayout)findViewById(R.id.ll_voice_tips);
        // The tip box is square, so its width is also its height, and shifting it up by that
        // amount places it directly above the target. It is not measured yet, so the width is
        // taken from its layout.
        ll_voice_tips.setTranslationY(xy[1]-statusBarHeight-ll_voice_tips.getLayoutParams().width);
        //当点击dialog中的relativeLayout的时候，dialog消失
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch event on the root and dismisses, so the first ACTION_DOWN
                // already closes the dialog.
                dismiss();
                return true;
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.record_quick_add:
                record_type = TEXT_RECORD;
                dismiss();
                break;
            case R.id.btn_voice_record:
                record_type = VOICE_RECORD;
                dismiss();
                break;
        }
        // Returns false, so the long click is not reported as consumed.
        return false;
    }

}
