// Stand-in for jaygoo's RangeSeekBar (com.jaygoo.widget.RangeSeekBar): a small two-thumb range
// bar. It keeps min/max and the selected range, draws the track, the selected part, the thumbs
// and a value label over each thumb, and moves the nearer thumb on touch, telling the listener.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

public class RangeSeekBar extends View {
    private float min = 0f;
    private float max = 100f;
    private float leftValue = 0f;
    private float rightValue = 100f;
    private int progressDefaultColor = 0xFFD7D7D7;
    private int progressColor = 0xFF4BD962;
    private String indicatorTextDecimalFormat = "0";
    private String indicatorTextStringFormat = "%s";
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean touchingLeft;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(2 * density);
    }

    public void setIndicatorTextDecimalFormat(String format) {
        indicatorTextDecimalFormat = format;
        invalidate();
    }

    public void setIndicatorTextStringFormat(String format) {
        indicatorTextStringFormat = format;
        invalidate();
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        leftValue = Math.max(min, Math.min(leftValue, max));
        rightValue = Math.max(leftValue, Math.min(rightValue, max));
        invalidate();
    }

    public void setProgress(float leftValue, float rightValue) {
        this.leftValue = Math.max(min, Math.min(leftValue, max));
        this.rightValue = Math.max(this.leftValue, Math.min(rightValue, max));
        invalidate();
    }

    public void setProgressColor(int progressDefaultColor, int progressColor) {
        this.progressDefaultColor = progressDefaultColor;
        this.progressColor = progressColor;
        invalidate();
    }

    public int getProgressDefaultColor() {
        return progressDefaultColor;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * density), heightMeasureSpec));
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float xOf(float value) {
        if (max <= min) return trackStart();
        return trackStart() + (value - min) / (max - min) * (trackEnd() - trackStart());
    }

    private float valueOf(float x) {
        float width = trackEnd() - trackStart();
        if (width <= 0) return min;
        float fraction = Math.max(0f, Math.min(1f, (x - trackStart()) / width));
        return min + fraction * (max - min);
    }

    private String label(float value) {
        return String.format(indicatorTextStringFormat, new DecimalFormat(indicatorTextDecimalFormat).format(value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - getPaddingBottom() - thumbRadius() - 4 * density;
        paint.setColor(progressDefaultColor);
        canvas.drawLine(trackStart(), y, trackEnd(), y, paint);
        paint.setColor(progressColor);
        float leftX = xOf(leftValue);
        float rightX = xOf(rightValue);
        canvas.drawLine(leftX, y, rightX, y, paint);
        canvas.drawCircle(leftX, y, thumbRadius(), paint);
        canvas.drawCircle(rightX, y, thumbRadius(), paint);
        float textY = y - thumbRadius() - 4 * density;
        canvas.drawText(label(leftValue), leftX, textY, paint);
        canvas.drawText(label(rightValue), rightX, textY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float value = valueOf(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchingLeft = Math.abs(value - leftValue) < Math.abs(value - rightValue)
                        || (value < leftValue);
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, touchingLeft);
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(value);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onStopTrackingTouch(this, touchingLeft);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float value) {
        if (touchingLeft) {
            leftValue = Math.min(value, rightValue);
        } else {
            rightValue = Math.max(value, leftValue);
        }
        invalidate();
        if (listener != null) listener.onRangeChanged(this, leftValue, rightValue, true);
    }
}
