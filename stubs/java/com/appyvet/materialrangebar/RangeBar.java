// Stand-in for com.appyvet.materialrangebar.RangeBar (Material Range Bar 1.4.x), which no registry serves.
// A bar of whole-number ticks 0 to 200, step 1 (the app's ranges: miles 0-200 by index, ages 18-99 by
// value), with a left and a right pin. It reads no XML attributes. Setting the pins calls the listener,
// as a pin the user moves would; there is no touch dragging.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RangeBar extends View {
    private static final int TICK_START = 0;
    private static final int TICK_END = 200;
    private static final int TICK_INTERVAL = 1;
    private static final int TICK_COUNT = (TICK_END - TICK_START) / TICK_INTERVAL + 1;

    private int leftIndex = 0;
    private int rightIndex = TICK_COUNT - 1;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Throws IllegalArgumentException when an index lies outside the ticks.
     */
    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        if (leftPinIndex < 0 || leftPinIndex >= TICK_COUNT || rightPinIndex < 0 || rightPinIndex >= TICK_COUNT) {
            throw new IllegalArgumentException("Pin index out of range: " + leftPinIndex + ", " + rightPinIndex);
        }
        leftIndex = leftPinIndex;
        rightIndex = rightPinIndex;
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getPinValue(leftIndex), getPinValue(rightIndex));
        }
        invalidate();
    }

    /**
     * Throws IllegalArgumentException when a value lies outside TICK_START..TICK_END.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        if (leftPinValue < TICK_START || leftPinValue > TICK_END || rightPinValue < TICK_START || rightPinValue > TICK_END) {
            throw new IllegalArgumentException("Pin value out of range: " + leftPinValue + ", " + rightPinValue);
        }
        setRangePinsByIndices(Math.round((leftPinValue - TICK_START) / TICK_INTERVAL),
                Math.round((rightPinValue - TICK_START) / TICK_INTERVAL));
    }

    public String getRightPinValue() {
        return getPinValue(rightIndex);
    }

    private String getPinValue(int index) {
        return String.valueOf(TICK_START + index * TICK_INTERVAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float start = getPaddingLeft() + radius;
        float length = getWidth() - getPaddingRight() - radius - start;
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3f);
        canvas.drawLine(start, y, start + length, y, paint);
        canvas.drawCircle(start + length * leftIndex / (TICK_COUNT - 1), y, radius, paint);
        canvas.drawCircle(start + length * rightIndex / (TICK_COUNT - 1), y, radius, paint);
    }
}
