// Stand-in for the com.ob.widget ruler (no public artifact): only the members this app calls.
package com.ob.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler with one tick per unit between min and max, a longer tick every 5 and a
 * number every 10. The value under the centre indicator changes as the ruler is dragged, and each
 * change is passed to onScrolledListener; on release the ruler settles on that tick.
 * setRulerValue passes the value it moves to on to the listener as a drag does; setRulerRange's
 * starting value is not passed on.
 */
public class RulerView extends View {
    public enum IndicatorUnit {
        CENTIMETER,
        INCH,
        KILOGRAM
    }

    public interface OnScrolledListener {
        void onScrolled(int value);
    }

    public OnScrolledListener onScrolledListener;

    private int min = 0;
    private int max = 100;
    private int value = 0;
    private float offset = 0f;
    private float lastX;

    private final float tickSpacing;
    private final float defaultWidth;
    private final float defaultHeight;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickSpacing = dp(10);
        defaultWidth = dp(320);
        defaultHeight = dp(80);
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(dp(1));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        indicatorPaint.setColor(Color.BLACK);
        indicatorPaint.setStrokeWidth(dp(3));
    }

    public void setRulerRange(int min, int max, int value, IndicatorUnit unit) {
        this.min = min;
        this.max = Math.max(min, max);
        moveTo(value);
    }

    public void setRulerValue(int value) {
        moveTo(value);
        if (onScrolledListener != null) onScrolledListener.onScrolled(this.value);
    }

    private void moveTo(int value) {
        this.value = Math.max(min, Math.min(max, value));
        offset = (this.value - min) * tickSpacing;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrap_content takes the whole width offered and at most defaultHeight.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) defaultWidth : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(MeasureSpec.getSize(heightMeasureSpec), (int) defaultHeight)
                : (int) defaultHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2f;
        float bottom = getHeight() - getPaddingBottom();
        float top = getPaddingTop();
        float rulerHeight = bottom - top - textPaint.getTextSize() * 1.5f;
        for (int tick = min; tick <= max; tick++) {
            float x = centre + (tick - min) * tickSpacing - offset;
            if (x < -tickSpacing || x > getWidth() + tickSpacing) continue;
            float length = tick % 10 == 0 ? rulerHeight : tick % 5 == 0 ? rulerHeight * 0.7f : rulerHeight * 0.4f;
            canvas.drawLine(x, top, x, top + length, tickPaint);
            if (tick % 10 == 0) {
                canvas.drawText(String.valueOf(tick), x, bottom, textPaint);
            }
        }
        canvas.drawLine(centre, top, centre, top + rulerHeight, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = Math.max(0f, Math.min((max - min) * tickSpacing, offset + lastX - event.getX()));
                lastX = event.getX();
                updateValue();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = (value - min) * tickSpacing;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateValue() {
        int newValue = min + Math.round(offset / tickSpacing);
        if (newValue != value) {
            value = newValue;
            if (onScrolledListener != null) onScrolledListener.onScrolled(value);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
