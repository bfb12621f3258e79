/*
 * Draws a horizontal row of equal step bars and colours the leading ones as complete. setUp
 * inflates cm_step_progress, takes its first child as the bar container and reads colours, height,
 * shape, corner radius and step count from XML attributes. setNoOfSteps then sizes the bars from
 * the screen width, builds one ParallelogramView or RectangleView per step and resets progress to
 * -1. setCurrentStep and updateProgress swap bars in the container between the complete and
 * waiting colours, and rely on each bar list staying in the same order as the container's
 * children.
 */
package com.rentatro.apollo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.rentatro.apollo.R;

import java.util.ArrayList;
import java.util.List;

public class CMStepProgressBar extends LinearLayout {

    /**
     * -1 means no step is complete; accepted values run from -1 to noOfSteps - 1.
     */
    private int currentStep = -1 ;
    private Context context ;
    public int noOfSteps = 0 ;
    private float barWidth ;
    private float bufferWidth ;
    private float barHeight ;
    private List<ParallelogramView> barArray;
    private List<RectangleView> rectBarArray;
    private LinearLayout parent ;
    private int completeColor ;
    private int waitingColor ;
    private float cornerRadius ;
    // 1 = parallelogram bars, 2 = rectangle bars
    private int barShape = 1 ;
    private AttributeSet attrs ;

    public CMStepProgressBar(Context context) {
        super(context);
        this.context=context;
        setUp();
    }


    public CMStepProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs,R.layout.cm_step_progress);
        this.context=context;
        this.attrs=attrs;
        setUp();
    }

    public CMStepProgressBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.context=context;
        this.attrs=attrs;
        setUp();
    }

    /**
     * Needs context and attrs set first, since both feed the inflation and the attribute lookup;
     * the one-argument constructor leaves attrs null, so values come from the theme or the
     * defaults given here.
     */
    private void setUp(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        mInflater.inflate(R.layout.cm_step_progress, this, true);
        parent = (LinearLayout) this.getChildAt(0);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CMStepProgressBar,
                0, 0);

        try {
            completeColor = a.getInt(R.styleable.CMStepProgressBar_completeColor, Color.BLUE);
            waitingColor = a.getInt(R.styleable.CMStepProgressBar_waitingColor, Color.TRANSPARENT);
            barHeight = a.getDimension(R.styleable.CMStepProgressBar_barHeight, getResources().getDimension(R.dimen.apollo_step_bar_default_height));
            // barWidth and bufferWidth read here are replaced by calculateBarWidth whenever the
            // step count is not zero.
            barWidth = a.getFloat(R.styleable.CMStepProgressBar_barWidth, 0);
            bufferWidth = a.getFloat(R.styleable.CMStepProgressBar_bufferWidth, 0);
            barShape = a.getInt(R.styleable.CMStepProgressBar_barShape, barShape);
            cornerRadius = a.getDimension(R.styleable.CMStepProgressBar_cornerRadius, 0);
            // Comes last because setNoOfSteps builds the bars from the colours, height, shape and
            // radius read above.
            setNoOfSteps(a.getInteger(R.styleable.CMStepProgressBar_noOfSteps, 0));
        } finally {
            a.recycle();
        }
    }
    /**
     * Rebuilds every bar, so any progress shown before is lost and the step goes back to -1.
     */
    public void setNoOfSteps(int noOfSteps){
        this.noOfSteps = noOfSteps;
        setLayout();

    }
    /**
     * A barShape other than 1 or 2 builds no bars, and updateProgress then does nothing.
     */
    private void setLayout(){
        calculateBarWidth(noOfSteps);
        if (barShape == 1) {
            intializeBarArray();
        } else if (barShape == 2) {
            intializeRectBarArray();
        }
        setCurrentStep(-1);
        updateProgress(currentStep);
    }
    public void calculateBarWidth(int noOfSteps){
        if(noOfSteps != 0){
            // getScreenWidth()/noOfSteps is integer division, so the remainder is dropped: 1080 px
            // over 4 steps gives 270, over 7 steps 154.
            float barSize = getScreenWidth()/noOfSteps;
            // The gap per bar is a thirty-second of the bar, 270 / 32 = 8.4375, and bufferWidth is
            // twice that, 16.875.
            float bufferSizePerBar = 1f*barSize/32f;
            bufferWidth = 2f*bufferSizePerBar;
            barWidth = barSize;
        }
    }
    public void intializeBarArray(){
        barArray = new ArrayList<> ();
        // Clearing the container first keeps child index i equal to list index i, which
        // updateProgress depends on when it replaces bars.
        cleanAllBars();
        for(int i = 0 ; i<noOfSteps ; i++){
            int xvalue = Math.round(i*barWidth+(bufferWidth*(i+1)));
            ParallelogramView parallelogramView = new ParallelogramView(context,xvalue,0,barWidth,barHeight,waitingColor);
            parent.addView(parallelogramView);
            barArray.add(parallelogramView);
        }
    }

    public void intializeRectBarArray(){
        rectBarArray = new ArrayList<> ();
        cleanAllBars();
        for(int i = 0 ; i<noOfSteps ; i++){
            int xvalue = Math.round(i*barWidth+(bufferWidth*(i+1)));
            RectangleView rectView = new RectangleView(context,xvalue,0,barWidth,barHeight,waitingColor,cornerRadius);
            parent.addView(rectView);
            rectBarArray.add(rectView);
        }
    }

    private void cleanAllBars(){
        parent.removeAllViews();
    }


    /**
     * Bars 0 through step take completeColor and the rest waitingColor, so step -1 sets every bar
     * to waiting; with 4 bars and step 1, bars 0 and 1 are complete and 2 and 3 wait. Out-of-range
     * steps are ignored, and currentStep is not changed here.
     */
    public void updateProgress(int step){

        if (barShape == 1) {
            if (step < -1 || step >= noOfSteps) {
                return;
            }
            for (int i = 0; i < noOfSteps; i++) {
                ParallelogramView k = barArray.get(i);
                if (i <= step) {
                    // Only bars whose state differs are touched; the colour is fixed at
                    // construction, so a new view of the same size replaces the old one at the
                    // same index in both the list and the container.
                    if (!k.isMarkComplete()) {
                        ParallelogramView toggledBar = new ParallelogramView(context, 0, 0, k.getBarWidth(), k.getBarHeight(), completeColor);
                        toggledBar.setMarkComplete(true);
                        barArray.set(i, toggledBar);
                        parent.removeViewAt(i);
                        parent.addView(toggledBar, i);
                    }

                } else {
                    if (k.isMarkComplete()) {
                        ParallelogramView parallelogramView = new ParallelogramView(context, 0, 0, k.getBarWidth(), k.getBarHeight(), waitingColor);
                        parallelogramView.setMarkComplete(false);
                        barArray.set(i, parallelogramView);
                        parent.removeViewAt(i);
                        parent.addView(parallelogramView, i);
                    }
                }
            }
        } else if (barShape == 2) {
            if (step < -1 || step >= noOfSteps) {
                return;
            }
            for (int i = 0; i < noOfSteps; i++) {
                RectangleView k = rectBarArray.get(i);
                if (i <= step) {
                    if (!k.isMarkComplete()) {
                        RectangleView toggledBar = new RectangleView(context, 0, 0, k.getBarWidth(), k.getBarHeight(), completeColor,k.getCornerRadius());
                        toggledBar.setMarkComplete(true);
                        rectBarArray.set(i, toggledBar);
                        parent.removeViewAt(i);
                        parent.addView(toggledBar, i);
                    }

                } else {
                    if (k.isMarkComplete()) {
                        RectangleView rectangleView = new RectangleView(context, 0, 0, k.getBarWidth(), k.getBarHeight(), waitingColor,k.getCornerRadius());
                        rectangleView.setMarkComplete(false);
                        rectBarArray.set(i, rectangleView);
                        parent.removeViewAt(i);
                        parent.addView(rectangleView, i);
                    }
                }
            }
        }

    }

    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * Values outside -1 to noOfSteps - 1 are dropped without effect, leaving the stored step
     * unchanged.
     */
    public void setCurrentStep(int currentStep) {
        if(currentStep<noOfSteps && currentStep>=-1){
            this.currentStep = currentStep;
            updateProgress(currentStep);
        }
    }

    int getScreenWidth() {
        // Requires the context to be an Activity, as any other Context fails this cast; the result
        // is the default display's width in pixels, not this view's width.
        Display display =  ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
