/*
 * A CoordinatorLayout behaviour that moves its child vertically between a collapsed position, one
 * full height above the parent's top, and an expanded one at the top. onLayoutChild must run
 * before any drag: it records the collapsed offset, keeps a weak reference to the child and
 * creates the ViewDragHelper. Touch events pass to the helper unless events are ignored or the
 * sheet is hidden. The drag callback clamps the motion, reports slide progress, and on release
 * settles to one end and frame by frame, then sets the final state. State changes go through
 * setStateInternal, which tells the registered callback only when the state really changes.
 */
package com.github.brilenex.android.topsheet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * A CoordinatorLayout behaviour for a sheet that comes down from the top: collapsed, the sheet sits
 * just above its parent's top edge; expanded, it shows whole. The user can drag it between the two
 * unless events are ignored (setmIgnoreEvents), e.g. while a list inside it can still scroll.
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Values 1 to 4 are passed to TopSheetCallback.onStateChanged; dragging and settling are only
     * entered through the drag helper.
     */
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    /** Told of the sheet's state changes and of its movement while dragged. */
    public abstract static class TopSheetCallback {
        public abstract void onStateChanged(@NonNull View topSheet, int newState);

        public abstract void onSlide(@NonNull View topSheet, float slideOffset);
    }

    /**
     * Starts collapsed, so a sheet is hidden above the parent until set expanded.
     */
    private int state = STATE_COLLAPSED;
    private boolean mIgnoreEvents;
    /**
     * Negative height of the child, recomputed on every layout, e.g. -300 for a 300 px sheet.
     */
    private int collapsedTop;
    private final int expandedTop = 0;
    private ViewDragHelper dragHelper;
    /**
     * Weak so the behaviour does not keep the view alive; every read must allow for null.
     */
    private WeakReference<V> viewRef;
    private TopSheetCallback callback;

    public TopSheetBehavior() {
    }

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> TopSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)
                || !(((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof TopSheetBehavior)) {
            // Thrown for a view not in a CoordinatorLayout or whose behaviour is of another type.
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout with TopSheetBehavior");
        }
        return (TopSheetBehavior<V>) ((CoordinatorLayout.LayoutParams) params).getBehavior();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // The parent lays the child out first; the offset below then moves it to the position of
        // the current state.
        parent.onLayoutChild(child, layoutDirection);
        collapsedTop = -child.getHeight();
        // Example: height 300, laid out at top 0, collapsed: offset is -300 - 0, so the sheet ends
        // just above the parent.
        ViewCompat.offsetTopAndBottom(child, (state == STATE_EXPANDED ? expandedTop : collapsedTop) - child.getTop());
        viewRef = new WeakReference<>(child);
        // Created once and reused across layouts; touch handling returns false until it exists.
        if (dragHelper == null) {
            dragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (mIgnoreEvents || !child.isShown() || dragHelper == null) {
            return false;
        }
        // A down outside the sheet is never intercepted, so taps there reach the other children.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && !parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY())) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (mIgnoreEvents || !child.isShown() || dragHelper == null) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Events are consumed only while a drag is under way.
        return state == STATE_DRAGGING;
    }

    /** Moves the sheet to the given state (STATE_EXPANDED or STATE_COLLAPSED) at once. */
    public final void setState(int newState) {
        if (newState == state) {
            return;
        }
        V child = viewRef == null ? null : viewRef.get();
        // Before the first layout there is no view to move; the state is recorded and
        // onLayoutChild places the sheet accordingly.
        if (child == null) {
            state = newState;
            return;
        }
        // The jump is immediate, with no animation or slide callback; any value other than
        // STATE_EXPANDED moves the sheet to the collapsed position.
        ViewCompat.offsetTopAndBottom(child, (newState == STATE_EXPANDED ? expandedTop : collapsedTop) - child.getTop());
        setStateInternal(newState);
    }

    public final int getState() {
        return state;
    }

    public void setTopSheetCallback(TopSheetCallback callback) {
        this.callback = callback;
    }

    /** While true the sheet takes no touch events, so content inside it can scroll. */
    public void setmIgnoreEvents(boolean ignoreEvents) {
        this.mIgnoreEvents = ignoreEvents;
    }

    private void setStateInternal(int newState) {
        if (state == newState) {
            return;
        }
        // Callers reach this only with a new state, so the callback hears each change once.
        state = newState;
        V child = viewRef == null ? null : viewRef.get();
        if (child != null && callback != null) {
            callback.onStateChanged(child, newState);
        }
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the sheet this behaviour laid out can be grabbed.
            return viewRef != null && viewRef.get() == child;
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            // Only the start of a drag is mapped here; settling and the final state are set from
            // onViewReleased.
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Example: collapsedTop -300, top -150 gives 150/300 = 0.5; 0 is collapsed, 1
            // expanded, and the check avoids dividing by zero for a sheet of height 0.
            if (callback != null && collapsedTop != expandedTop) {
                callback.onSlide(changedView, (float) (top - collapsedTop) / (expandedTop - collapsedTop));
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A downward fling expands and an upward one collapses; with no velocity the midpoint
            // decides, e.g. collapsedTop -300 gives -150, so a top of -100 expands.
            boolean expand = yvel > 0 || (yvel == 0 && releasedChild.getTop() > (collapsedTop + expandedTop) / 2);
            final int target = expand ? STATE_EXPANDED : STATE_COLLAPSED;
            // The left edge is kept, so only the vertical position settles.
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), expand ? expandedTop : collapsedTop)) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new Runnable() {
                    @Override
                    public void run() {
                        // True defers the helper's idle callback; once the motion stops the state
                        // becomes the chosen end.
                        if (dragHelper.continueSettling(true)) {
                            ViewCompat.postOnAnimation(viewRef.get(), this);
                        } else {
                            setStateInternal(target);
                        }
                    }
                });
            } else {
                // The view is already at the target, so the final state is set at once.
                setStateInternal(target);
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between collapsedTop and 0, so the sheet can neither go above hidden
            // nor below its expanded place.
            return Math.max(collapsedTop, Math.min(expandedTop, top));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Returning the current left blocks any sideways motion.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // The full sheet height, which the helper uses to size settle durations.
            return expandedTop - collapsedTop;
        }
    };
}
