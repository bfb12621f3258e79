/*
 * Draws one bar of the step progress row as a filled slanted quadrilateral in a single colour. The
 * custom constructor rounds the given width and height to whole pixels and uses them as layout
 * parameters, and onDraw rebuilds the path from them on each draw. The isMarkComplete flag is
 * stored for the owning progress bar to read and does not affect drawing.
 */
package com.rentatro.apollo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

class ParallelogramView extends View {

    private int colors = 0;
    /**
     * Horizontal inset in pixels of the slanted ends, the same at every bar size.
     */
    private final float cropEdge = 20;
    private int barWidth = 100;
    private int barHeight = 50;
    private boolean isMarkComplete = false;
    private Path rectPath;
    private Paint paint;

    public ParallelogramView(Context context) {
        super(context);
    }

    public ParallelogramView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallelogramView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public ParallelogramView(Context context,float xvalue,int y,float barWidthParam, float barHeightParam, int barColor ){
        super(context);
        barWidth = Math.round(barWidthParam);
        barHeight = Math.round(barHeightParam);
        colors = barColor;
        setLayoutParams(new ViewGroup.LayoutParams(barWidth,barHeight));

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        cropToParallelogram();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colors);
        canvas.drawPath(rectPath, paint);
    }

    /**
     * With width 270 and height 40 the points are (20, 40), (0, 0), (250, 0) and (270, 40); the
     * top edge runs from 0 to 250 and the bottom from 20 to 270, so both ends lean the same way.
     */
    private void cropToParallelogram(){
        rectPath = new Path();
        rectPath.moveTo(cropEdge, barHeight);
        rectPath.lineTo(0, 0);
        rectPath.lineTo(barWidth-cropEdge,0);
        rectPath.lineTo(barWidth,barHeight);
        rectPath.close();
    }

    public boolean isMarkComplete() {
        return isMarkComplete;
    }

    public void setMarkComplete(boolean markComplete) {
        isMarkComplete = markComplete;
    }

    public int getColors() {
        return colors;
    }

    public void setColors(int colors) {
        this.colors = colors;
    }

    public float getcropEdge() {
        return cropEdge;
    }

    public Path getrectPath() {
        return rectPath;
    }

    /**
     * The next onDraw rebuilds rectPath, replacing any path set here.
     */
    public void setrectPath(Path rectPath) {
        this.rectPath = rectPath;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public int getBarHeight() {
        return barHeight;
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }
}
