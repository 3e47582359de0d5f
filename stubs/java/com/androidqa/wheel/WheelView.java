// Stand-in for the wheel picker library's WheelView: a plain view that draws the items around the
// current one (the current one in a band in the middle) and turns, cyclic if asked, by dragging
// up or down or by tapping an item above or below, telling its change and scroll listeners.
package com.androidqa.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import d.b.a.a;
import d.b.a.d_2;
import d.b.a.f;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    /** Told when the current item changes. */
    public List<d_2> q = new ArrayList<>();
    /** Told when a drag or tap starts and stops moving the wheel. */
    public List<f> r = new ArrayList<>();

    private a adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private boolean cyclic = false;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final int touchSlop;
    private float lastY;
    private float downY;
    private float dragOffset;
    private boolean dragging;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        bandPaint.setColor(0x33808080);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(a adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Moves to index (wrapped when cyclic; ignored when out of range otherwise). */
    public void setCurrentItem(int index) {
        int count = itemCount();
        if (count == 0) return;
        if (cyclic) {
            index = Math.floorMod(index, count);
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (d_2 listener : new ArrayList<>(q)) listener.a(this, old, index);
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float textSizePx() {
        int sp = adapter == null ? 24 : adapter.c;
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private int itemHeight() {
        return Math.round(textSizePx() * 1.8f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSizePx());
        float widest = 0;
        for (int i = 0; i < itemCount(); i++) {
            widest = Math.max(widest, textPaint.measureText(adapter.getItemText(i).toString()));
        }
        int width = (int) widest + 2 * itemHeight() + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Only a translucent grey band marks the middle item; the library's wheel draws a centre
     * drawable and fading shadows at the top and bottom.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemCount();
        if (count == 0) return;
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
        textPaint.setTextSize(textSizePx());
        textPaint.setColor(adapter.b);
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2f;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) index = Math.floorMod(index, count);
            else if (index < 0 || index >= count) continue;
            float y = centerY + i * itemHeight + dragOffset;
            canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, y + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount() == 0) return false;
        int itemHeight = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = lastY = event.getY();
                dragOffset = 0;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    for (f listener : new ArrayList<>(r)) listener.a(this);
                }
                if (dragging) {
                    // dragging down brings the earlier items to the middle
                    dragOffset = event.getY() - lastY;
                    while (dragOffset >= itemHeight / 2f) {
                        setCurrentItem(currentItem - 1);
                        lastY += itemHeight;
                        dragOffset -= itemHeight;
                    }
                    while (dragOffset <= -itemHeight / 2f) {
                        setCurrentItem(currentItem + 1);
                        lastY -= itemHeight;
                        dragOffset += itemHeight;
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Releasing ends a drag at once: the offset drops to zero and the wheel stops
                // where it is, with no fling or settling animation, where the library's wheel
                // keeps scrolling with the fling and then settles on an item.
                if (dragging) {
                    dragOffset = 0;
                    invalidate();
                    for (f listener : new ArrayList<>(r)) listener.b(this);
                } else {
                    // a tap on an item above or below the middle turns the wheel to it
                    int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    if (steps != 0) {
                        for (f listener : new ArrayList<>(r)) listener.a(this);
                        setCurrentItem(currentItem + steps);
                        for (f listener : new ArrayList<>(r)) listener.b(this);
                    }
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragOffset = 0;
                    invalidate();
                    for (f listener : new ArrayList<>(r)) listener.b(this);
                }
                dragging = false;
                return true;
        }
        return false;
    }
}
