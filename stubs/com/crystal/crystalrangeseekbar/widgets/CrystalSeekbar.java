// Stand-in for CrystalSeekbar of the com.crystal crystalrangeseekbar library, which is not served
// by the registry. Own code, written from the app's callers: a one-thumb seekbar.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.core.content.ContextCompat;

import widget.range.seekbar.listener.OnValueChangedListener;

/**
 * Draws and drives a one-thumb seekbar whose chained setters mostly just store settings, so the
 * selection changes only when apply() runs or the user touches the bar. A touch's x is mapped
 * across the bar, which is inset by the thumb radius at each end, to a value between min and max.
 * normalize then clamps that value, snaps it to the step and rounds it before it is stored,
 * redrawn and sent to the listener.
 */
public class CrystalSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private float cornerRadius;
    private int barColor = Color.GRAY;
    private int barHighlightColor = Color.BLACK;
    private float minValue = 0f;
    private float maxValue = 100f;
    private float startValue = 0f;
    private float steps = 0f;
    private int decimalPlaces = 2;
    private Drawable thumb;
    private Drawable thumbHighlight;

    private float selected = 0f;
    private boolean pressed;
    private OnValueChangedListener listener;

    public CrystalSeekbar(Context context) {
        this(context, null);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        // Only View's own attributes are used here; the library's constructor also reads its
        // seekbar attributes from XML, such as min and max values and bar colours, and this stub
        // ignores them.
        super(context, attrs);
    }

    public CrystalSeekbar setCornerRadius(float radius) {
        cornerRadius = radius;
        return this;
    }

    public CrystalSeekbar setBarColor(int color) {
        barColor = color;
        return this;
    }

    public CrystalSeekbar setBarHighlightColor(int color) {
        barHighlightColor = color;
        return this;
    }

    public CrystalSeekbar setMinValue(float value) {
        minValue = value;
        return this;
    }

    public CrystalSeekbar setMaxValue(float value) {
        maxValue = value;
        return this;
    }

    public CrystalSeekbar setMinStartValue(float value) {
        startValue = value;
        return this;
    }

    public CrystalSeekbar setSteps(float value) {
        steps = value;
        return this;
    }

    public CrystalSeekbar setLeftThumbDrawable(int drawableRes) {
        thumb = loadDrawable(drawableRes);
        requestLayout();
        return this;
    }

    public CrystalSeekbar setLeftThumbHighlightDrawable(int drawableRes) {
        thumbHighlight = loadDrawable(drawableRes);
        requestLayout();
        return this;
    }

    public CrystalSeekbar setDecimalPlaces(int places) {
        decimalPlaces = Math.max(0, places);
        return this;
    }

    /** Sets the listener and reports the current selection to it at once. */
    public CrystalSeekbar setOnSeekbarChangeListener(OnValueChangedListener listener) {
        this.listener = listener;
        notifyListener();
        return this;
    }

    /** Makes the start value, clamped, snapped and rounded, the selection and reports it. */
    public void apply() {
        selected = normalize(startValue);
        invalidate();
        notifyListener();
    }

    public Number getSelectedMinValue() {
        return Float.valueOf(selected);
    }

    private Drawable loadDrawable(int drawableRes) {
        return drawableRes == 0 ? null : ContextCompat.getDrawable(getContext(), drawableRes);
    }

    private float normalize(float value) {
        float low = Math.min(minValue, maxValue);
        float high = Math.max(minValue, maxValue);
        float v = Math.max(low, Math.min(high, value));
        if (steps > 0) {
            v = low + Math.round((v - low) / steps) * steps;
            v = Math.min(high, v);
        }
        double scale = Math.pow(10, decimalPlaces);
        return (float) (Math.round(v * scale) / scale);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onValueChanged(getSelectedMinValue());
        }
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float thumbRadius() {
        float radius = dp(12);
        if (thumb != null) {
            radius = Math.max(radius, thumb.getIntrinsicWidth() / 2f);
        }
        if (thumbHighlight != null) {
            radius = Math.max(radius, thumbHighlight.getIntrinsicWidth() / 2f);
        }
        return radius;
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float valueToX(float value) {
        float range = maxValue - minValue;
        float fraction = range == 0 ? 0 : (value - minValue) / range;
        return barLeft() + fraction * Math.max(0, barRight() - barLeft());
    }

    private float xToValue(float x) {
        float width = barRight() - barLeft();
        float fraction = width <= 0 ? 0 : (x - barLeft()) / width;
        fraction = Math.max(0, Math.min(1, fraction));
        return minValue + fraction * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) dp(32);
        if (thumb != null) {
            height = Math.max(height, thumb.getIntrinsicHeight());
        }
        if (thumbHighlight != null) {
            height = Math.max(height, thumbHighlight.getIntrinsicHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) dp(200) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float barHalf = dp(3);
        float thumbX = valueToX(selected);

        paint.setColor(barColor);
        rect.set(getPaddingLeft(), centerY - barHalf, getWidth() - getPaddingRight(),
                centerY + barHalf);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setColor(barHighlightColor);
        rect.set(getPaddingLeft(), centerY - barHalf, thumbX, centerY + barHalf);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        Drawable drawable = pressed && thumbHighlight != null ? thumbHighlight : thumb;
        if (drawable == null) {
            paint.setColor(barHighlightColor);
            canvas.drawCircle(thumbX, centerY, thumbRadius(), paint);
            return;
        }
        int halfW = drawable.getIntrinsicWidth() > 0
                ? drawable.getIntrinsicWidth() / 2 : (int) thumbRadius();
        int halfH = drawable.getIntrinsicHeight() > 0
                ? drawable.getIntrinsicHeight() / 2 : (int) thumbRadius();
        drawable.setBounds((int) thumbX - halfW, (int) centerY - halfH,
                (int) thumbX + halfW, (int) centerY + halfH);
        drawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                moveTo(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                pressed = false;
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveTo(float x) {
        float value = normalize(xToValue(x));
        if (value != selected) {
            selected = value;
            invalidate();
            notifyListener();
        }
    }
}
