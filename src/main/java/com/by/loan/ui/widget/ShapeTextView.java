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

/**
 * Draws a rounded rectangle behind the text, with its own radius for each corner, a fill colour
 * and an optional border.
 */
public class ShapeTextView extends AppCompatTextView {

    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    private Paint paint;
    private int solidColor;
    private float strokeWidth;
    private int strokeColor;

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
        // Attribute 0 sets every corner. Attributes 1 to 4 override single corners, and only when
        // they are present.
        float radius = a.getDimension(0, 0);
        bottomRightRadius = bottomLeftRadius = topRightRadius = topLeftRadius = radius;
        if (a.hasValue(1)) {
            topLeftRadius = a.getDimension(1, 0);
        }
        if (a.hasValue(2)) {
            topRightRadius = a.getDimension(2, 0);
        }
        if (a.hasValue(3)) {
            bottomLeftRadius = a.getDimension(3, 0);
        }
        if (a.hasValue(4)) {
            bottomRightRadius = a.getDimension(4, 0);
        }
        strokeWidth = a.getDimension(7, 0);
        strokeColor = a.getColor(6, 0);
        solidColor = a.getColor(5, 0);
        a.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Setters store values only; they show on the next draw.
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
        // The shape is inset by the full stroke width on every side.
        float sw2 = strokeWidth;
        Path path = new Path();
        // Each corner arc sits in a square box 2 × radius wide. With radius 8 and stroke 2, the
        // top-left box spans 2 to 18.
        path.moveTo(sw2, topLeftRadius * 2 + sw2);
        // A zero radius skips the arc, and the straight lines meet in a square corner.
        if (topLeftRadius > 0) {
            rect.left = rect.top = sw2;
            rect.right = rect.bottom = topLeftRadius * 2 + sw2;
            // Arcs go clockwise: top-left starts at 180°, top-right at 270°, bottom-right at 0°
            // and bottom-left at 90°.
            path.arcTo(rect, 180, 90);
        }
        path.lineTo(width - topRightRadius - sw2, sw2);
        if (topRightRadius > 0) {
            rect.top = sw2;
            rect.left = width - topRightRadius - topRightRadius - sw2;
            rect.right = width - sw2;
            rect.bottom = topRightRadius + topRightRadius + sw2;
            path.arcTo(rect, 270, 90);
        }
        path.lineTo(width - sw2, height - bottomRightRadius - sw2);
        if (bottomRightRadius > 0) {
            rect.top = height - sw2 - bottomRightRadius * 2;
            rect.left = width - sw2 - bottomRightRadius * 2;
            rect.right = width - sw2;
            rect.bottom = height - sw2;
            path.arcTo(rect, 0, 90);
        }
        path.lineTo(bottomLeftRadius + sw2, height - sw2);
        if (bottomLeftRadius > 0) {
            rect.top = height - sw2 - bottomLeftRadius * 2;
            rect.left = sw2;
            rect.right = sw2 + bottomLeftRadius * 2;
            rect.bottom = height - sw2;
            path.arcTo(rect, 90, 90);
        }
        path.lineTo(sw2, sw2 + topLeftRadius);
        path.close();
        paint.setColor(solidColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path, paint);
        // The border is drawn only when its width is above zero, and it goes over the fill.
        if (strokeWidth > 0) {
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
        // The text is drawn last, so it sits on top of the shape.
        super.onDraw(canvas);
    }
}
