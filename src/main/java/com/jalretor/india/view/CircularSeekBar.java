/*
 * Draws a ring and lets touches set an integer progress between 0 and max. The constructor styles
 * two stroke paints. onDraw strokes the full track, then a clockwise arc whose sweep is
 * progress/max of a circle. onTouchEvent passes each down and move event to moveTo, which turns
 * the touch angle into a progress value. moveTo hands that value to the private setProgress with
 * fromUser true; public calls use the same method with fromUser false. That method clamps the
 * value and, only when it changed, redraws and notifies the listener.
 */
package com.jalretor.india.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: a track with a progress arc that starts at the top and runs clockwise. A drag
 * on the ring moves the progress to the angle touched.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int max = 100;
    private int progress;
    private boolean lockEnabled;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 8dp to pixels. On a screen with density 2 this gives 16px.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.DKGRAY);
        // Copies every setting from the track, including stroke style and width. Only the colour
        // is then changed.
        progressPaint.set(trackPaint);
        progressPaint.setColor(Color.rgb(255, 152, 0));
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        // Shrinking max below the current progress pulls the progress down with it. The listener
        // hears of this with fromUser false.
        if (progress > max) {
            setProgress(max, false);
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * With the lock on, a drag cannot jump across the top between 0 and max.
     */
    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void setProgress(int progress, boolean fromUser) {
        // Clamps the value to 0..max. With max 100, an input of 150 becomes 100 and -5 becomes 0.
        // An unchanged value neither redraws nor notifies.
        progress = Math.max(0, Math.min(max, progress));
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the stroke width, so the outer edge of the stroke stays inside the view.
        float inset = trackPaint.getStrokeWidth() / 2;
        arc.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arc, 0, 360, false, trackPaint);
        // Canvas angles run clockwise from 3 o'clock, so -90 starts at the top. Progress 25 of 100
        // sweeps 90 degrees. With max 0 the sweep is 0 instead of NaN.
        canvas.drawArc(arc, -90, max > 0 ? 360f * progress / max : 0, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveTo(event);
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Consumes every event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void moveTo(MotionEvent event) {
        // Passing the x offset first and the inverted y offset second measures the angle clockwise
        // from the top. A touch right of centre gives 90 and one below gives 180. A touch to the
        // left gives -90, which becomes 270.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        if (angle < 0) {
            angle += 360;
        }
        // With max 100, an angle of 270 degrees maps to 75.
        int touched = (int) Math.round(angle / 360 * max);
        // A jump of more than half the range means the drag crossed the top. With the lock on,
        // progress holds at the end it was nearer. For example, progress 95 and a touch at 3
        // differ by 92, which is more than 50, so progress becomes 100.
        if (lockEnabled && Math.abs(touched - progress) > max / 2) {
            touched = progress > max / 2 ? max : 0;
        }
        setProgress(touched, true);
    }
}
