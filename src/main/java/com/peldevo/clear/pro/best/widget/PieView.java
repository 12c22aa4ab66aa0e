/*
 * Draws a ring chart. setParts turns values into arc angles proportional to their share of 360
 * degrees, minus one gap per part. onDraw draws the arcs clockwise from the top, each one followed
 * by a white gap, fading one base color more with each part. Sizes, stroke width and paints are
 * set in onSizeChanged, so drawing relies on that having run first.
 */
package com.peldevo.clear.pro.best.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieView extends View {
    private int viewWidth, viewHeight;

    private int strokeWidth;

    private RectF arcRect;

    private Paint backgroundPaint;
    private Paint arcPaint;

    private int diameter;

    private float gapAngle = 1;
    private int baseColor = 0x7566BEE;

    private float startAngle = -90.0f;

    private long[] parts;
    private float[] angles;


    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Keeps the RGB bits and replaces the alpha byte: a ratio of 0.5 gives (int) 127.5 = 127 as
     * the alpha.
     */
    private int withAlpha(int color, float ratio) {
        return ((color & 0x00FFFFFF) | ((int) (0xFF * ratio) << 24));
    }


    private void initialize() {
        initPaints();
    }

    /**
     * Uses the rectangle that drawPart has just set, so a gap must follow a part.
     */
    private void drawGap(Canvas canvas) {
        canvas.drawArc(arcRect, this.startAngle, this.gapAngle, false, this.backgroundPaint);
        this.startAngle += this.gapAngle;
    }

    private void drawPart(Canvas canvas, float angle, int color) {
        this.arcPaint.setColor(color);
        arcRect.set(strokeWidth, strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth);
        canvas.drawArc(arcRect, this.startAngle, angle, false, this.arcPaint);

        this.startAngle += angle;
    }

    private void initPaints() {
        arcRect = new RectF();
        // The ring width is an eighth of the smaller side; for example, a 200 px side gives 25 px.
        strokeWidth = (int) (diameter * 1.0f / 8);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.WHITE);
    }

    private void computeAngles() {
        angles = new float[parts.length];
        long total = 0;
        for (long item : parts) {
            total += item;
        }

        // Each part has one gap after it: with gapAngle 1 and parts {1, 3}, 358 degrees remain,
        // split into 89.5 and 268.5.
        float angle = 360 - (this.parts.length * this.gapAngle);
        for (int i = 0; i < angles.length; i++) {
            angles[i] = 1.0f * parts[i] / total * angle;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null == parts) {
            return;
        }

        // Reset on every draw, because drawPart and drawGap advance it; -90 is the top of the
        // circle on a Canvas.
        this.startAngle = -90.0f;

        float ratio = 1;
        // With three parts the step is 1/4, so the alphas use ratios 1, 0.75 and 0.5, and no part
        // ever becomes fully transparent.
        float step = 1.0f / (angles.length + 1);
        for (int i = 0; i < angles.length; i++) {
            drawPart(canvas, angles[i], withAlpha(this.baseColor, ratio));
            drawGap(canvas);
            ratio -= step;
        }
    }


    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        viewWidth = width;
        viewHeight = height;
        diameter = Math.min(viewWidth, viewHeight);
        initialize();
    }


    public void setParts(long[] parts) {
        // An empty array becomes four equal parts, which gives four 89-degree arcs.
        this.parts = (0 == parts.length) ? new long[]{1, 1, 1, 1} : parts;
        computeAngles();
        invalidate();
    }
}
