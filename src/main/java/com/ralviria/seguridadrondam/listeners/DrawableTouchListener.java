/*
 * Runs a callback when a touch-down lands on one compound drawable of a TextView. The constructor
 * keeps the drawable at a given index of getCompoundDrawables (left, top, right, bottom). onTouch
 * hands the touch point, the view and the drawable's bounds to the abstract isTouchInside, then
 * returns onDrawableTouched's result when that test passes. Right tests the area of index 2.
 */
package com.ralviria.seguridadrondam.listeners;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class DrawableTouchListener implements View.OnTouchListener {
    private final int tolerance;
    private Drawable drawable = null;

    public DrawableTouchListener(TextView textView, int drawablePosition) {
        this(textView, drawablePosition, 10);
    }

    public DrawableTouchListener(TextView textView, int drawablePosition, int tolerance) {
        this.tolerance = tolerance;
        // The drawable is captured once here, so a drawable set on the view later is not seen.
        Drawable[] drawables = textView.getCompoundDrawables();
        if(drawables != null && drawables.length == 4) {
            drawable = drawables[drawablePosition];
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN is checked, and every other event returns false so the view handles it
        // itself. With no drawable at the index, false is always returned.
        if(event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
            if(isTouchInside((int) event.getX(), (int) event.getY(), view, drawable.getBounds(), tolerance)) {
                return onDrawableTouched();
            }
        }
        return false;
    }

    public abstract boolean isTouchInside(int x, int y, View view, Rect boundingRect, int tolerance);

    public abstract boolean onDrawableTouched();

    public static abstract class Right extends DrawableTouchListener {

        public Right(TextView textView) {
            super(textView, 2);
        }

        @Override
        public boolean isTouchInside(int x, int y, View view, Rect boundingRect, int tolerance) {
            // Example: width 300, paddingRight 16, drawable width 48 and tolerance 10 give an x
            // range of 226 to 294. Vertically, the whole padded height plus the tolerance counts.
            return x >= view.getWidth() - view.getPaddingRight() - boundingRect.width() - tolerance
                    && x <= view.getWidth() - view.getPaddingRight() + tolerance
                    && y >= view.getPaddingTop() - tolerance
                    && y <= view.getHeight() - view.getPaddingBottom() + tolerance;
        }
    }
}
