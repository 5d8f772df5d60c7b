/*
 * Text view that paints its own background shape: a path with a separate radius per corner, filled
 * with solidColor and optionally outlined in strokeColor, before the text is drawn over it. Radii,
 * colors and stroke width come from XML attributes in init; setRadii and setSolid change the radii
 * and the fill later. onDraw rebuilds the path on every draw from the current width, height and
 * radii.
 */
package com.by.loan.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.by.loan.R;

public class ShapeTextView extends AppCompatTextView {

    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    private Paint paint;
    private int solidColor;
    private float strokeWidth;
    private int strokeColor;

    /**
     * Reused for each corner's arc oval so drawing allocates no new rectangles.
     */
    private RectF rect = new RectF();

    public ShapeTextView(Context context) {
        super(context);
        init(context, null);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ShapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeTextView);
        // stv_radius sets every corner. The four single-corner attributes override it, and only when
        // they are present.
        float radius = a.getDimension(R.styleable.ShapeTextView_stv_radius, 0);
        bottomRightRadius = bottomLeftRadius = topRightRadius = topLeftRadius = radius;
        if (a.hasValue(R.styleable.ShapeTextView_stv_radius_1_top_left)) {
            topLeftRadius = a.getDimension(R.styleable.ShapeTextView_stv_radius_1_top_left, 0);
        }
        if (a.hasValue(R.styleable.ShapeTextView_stv_radius_2_top_right)) {
            topRightRadius = a.getDimension(R.styleable.ShapeTextView_stv_radius_2_top_right, 0);
        }
        if (a.hasValue(R.styleable.ShapeTextView_stv_radius_3_bottom_left)) {
            bottomLeftRadius = a.getDimension(R.styleable.ShapeTextView_stv_radius_3_bottom_left, 0);
        }
        if (a.hasValue(R.styleable.ShapeTextView_stv_radius_4_bottom_right)) {
            bottomRightRadius = a.getDimension(R.styleable.ShapeTextView_stv_radius_4_bottom_right, 0);
        }
        strokeWidth = a.getDimension(R.styleable.ShapeTextView_stv_stroke_width, 0);
        strokeColor = a.getColor(R.styleable.ShapeTextView_stv_stroke_color, 0);
        solidColor = a.getColor(R.styleable.ShapeTextView_stv_solid, 0);
        a.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Only stores the values; they are used the next time the view draws.
     */
    public void setRadii(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        this.topLeftRadius = topLeft;
        this.topRightRadius = topRight;
        this.bottomLeftRadius = bottomLeft;
        this.bottomRightRadius = bottomRight;
    }

    public void setSolid(int color) {
        this.solidColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        // The path is inset by the full stroke width on each side; the stroke is centered on the
        // path, so it stays inside the view.
        float inset = strokeWidth;
        Path path = new Path();
        // Starts on the left edge at the bottom of the top-left arc's oval; arcTo then adds a line
        // up to the arc start at inset + topLeftRadius.
        path.moveTo(inset, topLeftRadius * 2 + inset);
        if (topLeftRadius > 0) {
            rect.left = rect.top = inset;
            rect.right = rect.bottom = topLeftRadius * 2 + inset;
            // Arc angles run clockwise from 3 o'clock in screen coordinates, so 180 to 270 is the
            // left-to-top quarter. With radius 8 and stroke 2 the oval spans (2, 2) to (18, 18).
            path.arcTo(rect, 180, 90);
        }
        // Each line ends where the next arc begins, so corners join smoothly; a zero radius skips
        // the arc and leaves a square corner.
        path.lineTo(width - topRightRadius - inset, inset);
        if (topRightRadius > 0) {
            rect.top = inset;
            rect.left = width - topRightRadius - topRightRadius - inset;
            rect.right = width - inset;
            rect.bottom = topRightRadius + topRightRadius + inset;
            path.arcTo(rect, 270, 90);
        }
        path.lineTo(width - inset, height - bottomRightRadius - inset);
        if (bottomRightRadius > 0) {
            rect.top = height - inset - bottomRightRadius * 2;
            rect.left = width - inset - bottomRightRadius * 2;
            rect.right = width - inset;
            rect.bottom = height - inset;
            path.arcTo(rect, 0, 90);
        }
        path.lineTo(bottomLeftRadius + inset, height - inset);
        if (bottomLeftRadius > 0) {
            rect.top = height - inset - bottomLeftRadius * 2;
            rect.left = inset;
            rect.right = inset + bottomLeftRadius * 2;
            rect.bottom = height - inset;
            path.arcTo(rect, 90, 90);
        }
        path.lineTo(inset, inset + topLeftRadius);
        path.close();
        paint.setColor(solidColor);
        // The fill pass uses FILL_AND_STROKE, so the fill also covers whatever line width the
        // paint currently has.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path, paint);
        // A stroke width of 0 skips the outline pass; the fill is still drawn.
        if (strokeWidth > 0) {
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
        // Called last so the text is drawn over the shape.
        super.onDraw(canvas);
    }
}
