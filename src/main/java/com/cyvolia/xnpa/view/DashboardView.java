/*
 * Draws a gauge: a grey 270° track from 135°, lower left, since canvas angles run clockwise from
 * three o'clock. Over it goes a coloured arc for the value clamped into 0–100, then eleven
 * labelled ticks, and the raw value with a caption in the middle. udDataSpeed stores the value and
 * invalidates. onDraw recomputes all geometry from the current size and padding on each pass,
 * resetting the shared paints' colour and text size before each use.
 */
package com.cyvolia.xnpa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gauge for the gas concentration: a 270-degree dial from 0 to 100 with a tick every 10, the part
 * up to the current value drawn in colour and the raw value written in the middle.
 */
public class DashboardView extends View {

    private static final int MAX_VALUE = 100;
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    /**
     * Kept unclamped; it may be negative or above 100, and only the arc clamps it.
     */
    private int mValue = 0;

    private Paint mArcPaint;
    private Paint mTickPaint;
    private Paint mTextPaint;
    private RectF mArcRect = new RectF();

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;

        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        // The width is in dp: 20 px at density 2, and half of it lies outside the arc's rectangle.
        mArcPaint.setStrokeWidth(10 * density);

        mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickPaint.setColor(Color.parseColor("#999999"));
        mTickPaint.setStrokeWidth(2 * density);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows a new concentration and redraws; call it on the main thread. The dial stops at its
     * ends, while the text always shows the value as given.
     */
    public void udDataSpeed(int value) {
        mValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        // Subtracting a whole stroke width keeps the round-capped arc inside the view. For
        // example, a 300×200 px area at density 2 gives 100 − 20 = 80.
        float radius = Math.min(width, height) / 2 - mArcPaint.getStrokeWidth();
        // A view too small for the stroke draws nothing, which avoids an inverted rectangle.
        if (radius <= 0) {
            return;
        }

        // 表盘底色
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mArcPaint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);

        // 当前浓度
        int shown = Math.max(0, Math.min(MAX_VALUE, mValue));
        // Green below 25, amber from 25 to 49, red from 50 up; e.g. 30 is amber.
        mArcPaint.setColor(shown < 25 ? Color.parseColor("#4CAF50")
                : shown < 50 ? Color.parseColor("#FFC107") : Color.parseColor("#F44336"));
        // The sweep scales with the clamped value: 30 gives 270 × 30 / 100 = 81°.
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE * shown / MAX_VALUE, false, mArcPaint);

        // 刻度及刻度值
        float tickOuter = radius - mArcPaint.getStrokeWidth();
        // Ticks start one stroke width inside the arc's centre line and run 8 dp inward.
        float tickInner = tickOuter - 8 * density;
        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTextSize(10 * density);
        for (int i = 0; i <= 10; i++) {
            // Ticks are 27° apart: i = 0 sits at 135° and i = 10 at 405°, the same direction as
            // 45°.
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / 10);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + tickInner * cos, cy + tickInner * sin,
                    cx + tickOuter * cos, cy + tickOuter * sin, mTickPaint);
            float labelRadius = tickInner - 10 * density;
            // Labels read 0, 10 … 100, placed 10 dp inside the ticks; the 4 dp drop roughly
            // centres each text on its point.
            canvas.drawText(String.valueOf(MAX_VALUE * i / 10), cx + labelRadius * cos,
                    cy + labelRadius * sin + 4 * density, mTextPaint);
        }

        // 中间数值
        mTextPaint.setColor(Color.parseColor("#333333"));
        // The size follows the radius, so the number scales with the view: radius 80 gives about
        // 27 px.
        mTextPaint.setTextSize(radius / 3);
        canvas.drawText(String.valueOf(mValue), cx, cy + radius / 8, mTextPaint);
        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTextSize(12 * density);
        canvas.drawText("燃气浓度", cx, cy + radius / 2, mTextPaint);
    }
}
