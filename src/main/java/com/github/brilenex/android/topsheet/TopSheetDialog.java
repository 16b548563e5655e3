/*
 * A dialog that shows its content as a top sheet over the full window. setContentView builds the
 * layout: a full-screen view that cancels the dialog when tapped, and above it a clickable frame
 * holding the content, driven by a TopSheetBehavior. When the behaviour reports the sheet
 * collapsed, the dialog dismisses itself. onStart asks for the expanded state, so the sheet first
 * appears expanded.
 */
package com.github.brilenex.android.topsheet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A dialog whose content comes down from the top as a {@link TopSheetBehavior} sheet; a tap
 * outside the sheet, or collapsing it, dismisses the dialog.
 */
public class TopSheetDialog extends AppCompatDialog {

    /**
     * Set only by setContentView(View); stays null if content is given any other way.
     */
    private TopSheetBehavior<FrameLayout> behavior;

    public TopSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        // Removes the title bar, so the coordinator fills the whole window.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(View view) {
        CoordinatorLayout coordinator = new CoordinatorLayout(getContext());
        // Added before the sheet so it lies underneath, and covers the whole area not taken by the
        // sheet.
        View outside = new View(getContext());
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        coordinator.addView(outside, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout sheet = new FrameLayout(getContext());
        // Being clickable, the sheet takes taps itself so they do not fall through to the view
        // that cancels.
        sheet.setClickable(true);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        behavior = new TopSheetBehavior<>();
        params.setBehavior(behavior);
        sheet.addView(view);
        coordinator.addView(sheet, params);
        behavior.setTopSheetCallback(new TopSheetBehavior.TopSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View topSheet, int newState) {
                // A user who drags the sheet up until it settles collapsed closes the dialog.
                if (newState == TopSheetBehavior.STATE_COLLAPSED) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View topSheet, float slideOffset) {
            }
        });
        super.setContentView(coordinator);
        if (getWindow() != null) {
            // Stretches the window to the screen so the tap-to-cancel view covers it all.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (behavior != null) {
            // Called before the first layout, this only records the state; onLayoutChild then
            // places the sheet expanded with no slide-in.
            behavior.setState(TopSheetBehavior.STATE_EXPANDED);
        }
    }
}
