/*
 * Draws one segment of a step bar as a filled rounded rectangle whose size is fixed when it is
 * built. The constructor rounds the requested width and height to whole pixels and uses the same
 * two numbers as the layout size and as the drawn bounds, so the shape covers the view edge to
 * edge. onDraw then fills it with the single colour given.
 */
package com.rentatro.apollo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * A bar drawn as a rectangle with rounded corners that fills its layout size; the rectangle twin
 * of ParallelogramView. The complete flag is only stored and never changes the drawing.
 */
class RectangleView extends View {

    private final int colors;
    private final int barWidth;
    private final int barHeight;
    private final float cornerRadius;
    private boolean isMarkComplete = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectangleView(Context context, int xvalue, int y, float barWidthParam, float barHeightParam,
                         int barColor, float cornerRadius) {
        super(context);
        // Math.round on a float rounds half up, so 12.5f becomes 13 and 12.4f becomes 12; the
        // layout and the drawing both use the rounded value.
        barWidth = Math.round(barWidthParam);
        barHeight = Math.round(barHeightParam);
        colors = barColor;
        this.cornerRadius = cornerRadius;
        setLayoutParams(new ViewGroup.LayoutParams(barWidth, barHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(colors);
        canvas.drawRoundRect(0, 0, barWidth, barHeight, cornerRadius, cornerRadius, paint);
    }

    public boolean isMarkComplete() {
        return isMarkComplete;
    }

    public void setMarkComplete(boolean markComplete) {
        isMarkComplete = markComplete;
    }


    public int getBarWidth() {
        return barWidth;
    }

    public int getBarHeight() {
        return barHeight;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }
}
