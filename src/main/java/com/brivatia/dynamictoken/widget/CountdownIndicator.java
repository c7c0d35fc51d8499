/*
 * Draws a countdown ring: a stroked arc that starts at twelve o'clock and sweeps through the
 * fraction set by setPhase, redrawn whenever the phase changes. onSizeChanged builds the arc's
 * bounding rectangle and onDraw reads it, so drawing relies on a size change having happened
 * first.
 */
package com.brivatia.dynamictoken.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brivatia.dynamictoken.R;
import com.brivatia.dynamictoken.utils.DisplayUtils;

/**
 * 倒计时指示器
 */
public class CountdownIndicator extends View {

    private static final int DEFAULT_COLOR = 0xFF0078D7;
    /**
     * Static, so it holds the stroke width from the most recently built instance; every instance
     * computes the same 2 dp value.
     */
    private static int mCountdownWidth;

    private Paint mPaint;
    private RectF mRectF;
    private double mPhase = 0.85f;

    public CountdownIndicator(Context context) {
        this(context, null);
    }

    public CountdownIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CountdownIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the arc colour is read from the styleable; the fallback is DEFAULT_COLOR.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CountdownIndicator, 0, 0);
        int color = a.getColor(R.styleable.CountdownIndicator_countdownIndicatorColor, DEFAULT_COLOR);
        a.recycle();

        initPaint(color);
    }

    private void initPaint(int color) {
        mCountdownWidth = DisplayUtils.dp2px(2, getContext());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(mCountdownWidth);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by a whole stroke width on each side; a stroke straddles its path, so this keeps
        // the arc inside the view with half a stroke to spare.
        mRectF = new RectF(mCountdownWidth, mCountdownWidth, getWidth() - mCountdownWidth, getHeight() - mCountdownWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Phase 0.25 gives 90 degrees, sweeping clockwise from -90 (the top) to the three o'clock
        // position.
        float angle = (float) (mPhase * 360);
        canvas.drawArc(mRectF, -90, angle, false, mPaint);
    }

    public void setPhase(double phase) {
        if (phase < 0f || phase > 1f) {
            throw new IllegalArgumentException("phase: " + phase);
        }
        mPhase = phase;
        // postInvalidate queues the redraw, so setPhase may be called off the UI thread.
        postInvalidate();
    }
}
