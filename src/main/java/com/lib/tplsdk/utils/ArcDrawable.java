package com.lib.tplsdk.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Custom Drawable that creates a circular loading spinner with two arcs.
 *
 * Design specifications:
 * - Stroke width given in dp
 * - Primary color with 240 degree arc
 * - Secondary color with 80 degree arc
 * - 20 degree gap between arcs
 * - Round stroke cap for each arc segment
 *
 * Usage:
 * ArcDrawable drawable = new ArcDrawable(context, 3, Color.parseColor("#2C3E50"), Color.parseColor("#4EB3FF"));
 */
public class ArcDrawable extends Drawable {

    private final Paint primaryPaint;
    private final Paint secondaryPaint;
    private final RectF oval;
    private final int strokeWidth;
    private final int primaryColor;
    private final int secondaryColor;

    // Arc configuration
    private final float gapAngle = 20.0f;
    /**
     * 240 + 80 + two 20-degree gaps = 360. Changing one angle without the others makes the gaps
     * unequal or makes the arcs overlap.
     */
    private final float primarySweepAngle = 240.0f;   // Dark arc
    private final float secondarySweepAngle = 80.0f;  // Light arc

    /**
     * Single-colour form: both arcs use the same colour.
     */
    public ArcDrawable(Context context, int strokeWidthDp, float minSize, int color) {
        this(context, strokeWidthDp, color, color);
    }

    /**
     * Create arc drawable with specified stroke width and two colors
     *
     * @param context Application context for density conversion
     * @param strokeWidthDp Stroke width in dp
     * @param color1 Primary color for dark arc (240 degrees)
     * @param color2 Secondary color for light arc (80 degrees)
     */
    public ArcDrawable(Context context, int strokeWidthDp, int color1, int color2) {
        this.primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.oval = new RectF();

        // Convert dp to pixels
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 3dp at density 2.625 is 7.875, which rounds to 8px.
        this.strokeWidth = Math.round(strokeWidthDp * density);
        this.primaryColor = color1;
        this.secondaryColor = color2;

        // Configure primary paint (dark arc)
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setStrokeWidth(strokeWidth);
        primaryPaint.setColor(color1);
        primaryPaint.setStrokeCap(Paint.Cap.ROUND);

        // Configure secondary paint (light arc)
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setStrokeWidth(strokeWidth);
        secondaryPaint.setColor(color2);
        secondaryPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Set the oval bounds with padding for stroke width
        int padding = strokeWidth / 2;
        oval.set(
            bounds.left + padding,
            bounds.top + padding,
            bounds.right - padding,
            bounds.bottom - padding
        );
    }

    /**
     * Angles are in degrees, clockwise from 3 o'clock. The light arc ends at 250, leaving 20
     * degrees before -90 (270). Round caps stick out half a stroke width at each end, so they
     * narrow both visible gaps.
     */
    @Override
    public void draw(Canvas canvas) {
        // Start angle: -90 degrees (12 o'clock position)
        float startAngle = -90.0f;

        // Draw primary (dark) arc: 240 degrees starting at 12 o'clock
        canvas.drawArc(oval, startAngle, primarySweepAngle, false, primaryPaint);

        // Draw secondary (light) arc: 80 degrees starting after gap
        // Position: startAngle + primarySweepAngle + gapAngle = -90 + 240 + 20 = 170 degrees
        float secondaryStartAngle = startAngle + primarySweepAngle + gapAngle;
        // useCenter is false, so open arcs are drawn instead of filled wedges.
        canvas.drawArc(oval, secondaryStartAngle, secondarySweepAngle, false, secondaryPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Setting alpha replaces the alpha part of each paint's colour, so the two arcs always
        // share one alpha.
        primaryPaint.setAlpha(alpha);
        secondaryPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        primaryPaint.setColorFilter(colorFilter);
        secondaryPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Corners and the gaps between arcs are transparent, so the drawable can never report
        // itself as opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
