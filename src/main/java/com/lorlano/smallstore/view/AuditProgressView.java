/*
 * Setters store the step state and call invalidate, or requestLayout for the step count since it
 * alters the width; onMeasure sizes the view and onDraw paints the left and right lines, then the
 * icon or dot, then the text, switching the color of one shared Paint before each piece. Setting
 * isFirstStep or isLastStep drops the outer line at that end of the bar.
 */
package com.lorlano.smallstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * One step of a horizontal progress bar: a dot (or the given icon) with a line towards the
 * previous and the next step, and the step's text below. Done parts are drawn bright, the rest
 * gray. Without an exact width it takes the screen width divided by the step count.
 */
public class AuditProgressView extends View {

    /**
     * Color for done lines, dots and text; GRAY marks unfinished lines and dots.
     */
    private static final int BRIGHT = Color.parseColor("#2A7FD4");
    private static final int GRAY = Color.parseColor("#CCCCCC");

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, turning every size below from dp into pixels.
     */
    private float density;
    private int stepCount = 1;
    private boolean isCurrentComplete;
    private boolean isNextComplete;
    private boolean isFirstStep;
    private boolean isLastStep;
    private String text = "";
    private Bitmap iconGray;
    private Bitmap iconBright;

    public AuditProgressView(Context context) {
        this(context, null);
    }

    public AuditProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        // Width depends on stepCount, so a new measure is needed, not just a redraw.
        requestLayout();
    }

    public void setIsCurrentComplete(boolean isCurrentComplete) {
        this.isCurrentComplete = isCurrentComplete;
        invalidate();
    }

    public void setIsNextComplete(boolean isNextComplete) {
        this.isNextComplete = isNextComplete;
        invalidate();
    }

    public void setIsFirstStep(boolean isFirstStep) {
        this.isFirstStep = isFirstStep;
        invalidate();
    }

    public void setIsLastStep(boolean isLastStep) {
        this.isLastStep = isLastStep;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setDrawIconGray(int resId) {
        // Decoded once here, not per draw; which bitmap shows follows isCurrentComplete.
        iconGray = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setDrawIconBright(int resId) {
        iconBright = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            // Example: a 1080 px screen with 4 steps gives 270 px each; Math.max keeps a zero
            // count from dividing by zero.
            width = getResources().getDisplayMetrics().widthPixels / Math.max(stepCount, 1);
        }
        // 48 dp by default, limited by the parent's height spec.
        int height = resolveSize((int) (48 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        // At density 2 the dot centre is 28 px down, radius 12 px, and lines are 4 px thick.
        float cy = 14 * density;
        float radius = 6 * density;
        paint.setStrokeWidth(2 * density);
        if (!isFirstStep) {
            // The left line shows whether this step is done; the right one, below, whether the
            // next is.
            paint.setColor(isCurrentComplete ? BRIGHT : GRAY);
            canvas.drawLine(0, cy, cx - radius, cy, paint);
        }
        if (!isLastStep) {
            paint.setColor(isNextComplete ? BRIGHT : GRAY);
            canvas.drawLine(cx + radius, cy, getWidth(), cy, paint);
        }
        Bitmap icon = isCurrentComplete ? iconBright : iconGray;
        if (icon != null) {
            // The icon box is the dot's diameter plus 4 dp, 16 dp square.
            float size = 2 * radius + 4 * density;
            canvas.drawBitmap(icon, null, new RectF(cx - size / 2, cy - size / 2,
                    cx + size / 2, cy + size / 2), paint);
        } else {
            paint.setColor(isCurrentComplete ? BRIGHT : GRAY);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        // Unfinished text uses #999999, darker than GRAY.
        paint.setColor(isCurrentComplete ? BRIGHT : Color.parseColor("#999999"));
        // The baseline sits 18 dp under the dot's bottom edge, at 38 dp from the top.
        canvas.drawText(text, cx, cy + radius + 18 * density, paint);
    }
}
