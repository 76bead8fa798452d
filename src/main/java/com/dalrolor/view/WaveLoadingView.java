/*
 * A custom view that draws a filled shape whose top edge is one sine wave, at a height set by the
 * progress, with a square border on top. setProgressValue clamps the value and asks for a redraw.
 * onDraw rebuilds the path from the current size on every pass, so the view adapts to any layout
 * size.
 */
package com.dalrolor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a progress of 0-100 as the level of a wave that fills the view from the bottom.
 */
public class WaveLoadingView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private int progressValue;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(0xFF33B5E5);
        borderPaint.setColor(0xFF33B5E5);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
    }

    public void setProgressValue(int progress) {
        // Out-of-range input is clamped, for example 150 becomes 100 and -5 becomes 0.
        progressValue = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Height 300 and progress 40 give 300 - 120 = 180, the y of the surface measured from the
        // top.
        float level = height - height * progressValue / 100f;
        // A full or empty view draws a flat surface. Otherwise the wave swings by a thirtieth of
        // the height, for example 10 px on a 300 px view.
        float amplitude = progressValue == 0 || progressValue == 100 ? 0 : height / 30f;
        wavePath.reset();
        wavePath.moveTo(0, level);
        for (int x = 0; x <= width; x += 4) {
            // One full sine period spans the width, sampled every 4 px. The max(1, width) guards
            // against dividing by zero before layout.
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / Math.max(1, width)));
        }
        // These points drop to the bottom corners, so the closed path fills everything below the
        // wave.
        wavePath.lineTo(width, height);
        wavePath.lineTo(0, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.drawRect(2, 2, width - 2, height - 2, borderPaint);
    }
}
