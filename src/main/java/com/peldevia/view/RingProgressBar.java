/*
 * A circular progress view whose colours, ring width, text size, max, text flag and style are read
 * once from styled attributes in the constructor. setProgress clamps the value and posts a redraw,
 * so it can be called off the UI thread. onDraw paints the full ring, then the progress from
 * twelve o'clock clockwise: an open arc for style 1, a filled sector for any other style. When
 * text is enabled it then draws the centred percent.
 */
package com.peldevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.eldevan.elearning.R;

/**
 * A ring with its progress drawn over it as an arc (STROKE) or a sector (FILL), and the percent
 * in the middle when textIsShow is set.
 */
public class RingProgressBar extends View {
    /**
     * This is the default style value. Any other value from the style attribute draws a filled
     * sector.
     */
    private static final int STROKE = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int ringColor;
    private int ringProgressColor;
    private float ringWidth;
    private int textColor;
    private float textSize;
    private int max;
    private boolean textIsShow;
    private int style;
    private int progress;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RingProgressBar);
        float density = getResources().getDisplayMetrics().density;
        ringColor = a.getColor(R.styleable.RingProgressBar_ringColor, Color.LTGRAY);
        ringProgressColor = a.getColor(R.styleable.RingProgressBar_ringProgressColor, Color.BLUE);
        // The fallbacks are in dp, scaled by density: at density 2 the ring is 6 px wide and the
        // text is 20 px.
        ringWidth = a.getDimension(R.styleable.RingProgressBar_ringWidth, 3 * density);
        textColor = a.getColor(R.styleable.RingProgressBar_textColor, Color.BLUE);
        textSize = a.getDimension(R.styleable.RingProgressBar_textSize, 10 * density);
        max = a.getInteger(R.styleable.RingProgressBar_max, 100);
        textIsShow = a.getBoolean(R.styleable.RingProgressBar_textIsShow, false);
        style = a.getInt(R.styleable.RingProgressBar_style, STROKE);
        a.recycle();
    }

    public synchronized void setProgress(int progress) {
        // Keeps progress within [0, max]: with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is inset by half the stroke width, so the stroke, which is centred on the
        // path, stays inside the smaller of the two view dimensions.
        float radius = Math.min(cx, cy) - ringWidth / 2;
        // The style is reset on every draw because the sector branch and the text step leave the
        // shared Paint in FILL.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(ringProgressColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // For example, progress 25 of max 100 sweeps 90 degrees. The max > 0 check avoids dividing
        // by zero.
        float sweep = max > 0 ? 360f * progress / max : 0;
        if (style == STROKE) {
            // Starting at -90 puts the arc's start at the top. With useCenter false the arc stays
            // open and uses the ring's stroke width.
            canvas.drawArc(oval, -90, sweep, false, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(oval, -90, sweep, true, paint);
        }
        if (textIsShow) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Integer division truncates, so progress 2 of max 3 shows "66%".
            String text = (max > 0 ? 100 * progress / max : 0) + "%";
            // ascent is negative, so subtracting half of descent+ascent moves the baseline down
            // until the glyphs are centred on cy.
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
