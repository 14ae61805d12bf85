/*
 * Draws a filled, optionally outlined shape behind this frame layout's children: a band whose top
 * edge is a quadratic curve and whose bottom corners may be rounded. Every constructor routes to
 * commonInit, which reads the shape's settings from XML attributes into fields. onDraw then
 * rebuilds the path on each draw from the current size and those fields. The shape fills only the
 * lower part of the view, as set by the size ratio.
 */
package pt.wm.classicsolitaire.views.extended;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import pt.wm.classicsolitaire.R;

public class CurvedView extends FrameLayout{

    /**
     * Depth of the top curve as a percentage. Positive values bend the edge downward and negative
     * values bend it upward.
     */
    int _curvePercentage =  0;
    /**
     * Fraction of the view's height that the shape fills, measured up from the bottom; 1 fills the
     * whole height.
     */
    float _contentSizeRatio = 1f;
    int _lineWidth = 0;
    int _borderColor = Color.WHITE;
    int _fillColor = Color.TRANSPARENT;
    float _cornerRadius = 0f;

    public CurvedView(Context context) {
        super(context);
        commonInit(context, null, 0 , 0);
    }

    public CurvedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context, attrs, 0 , 0);
    }

    public CurvedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit(context, attrs, defStyleAttr , 0);
    }

    @SuppressLint("NewApi")
    public CurvedView(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        commonInit(context, attrs, defStyleAttr , defStyleRes);
    }

    /**
     * Only XML attributes change the fields, so a view built in code keeps the field defaults.
     */
    private void commonInit(Context context, AttributeSet attrs, int defStyle, int defStyleRes){

        // Clearing any inherited background leaves the path as the only thing painted behind the
        // children.
        setBackground(null);
        setBackgroundColor(Color.TRANSPARENT);
        if(attrs != null){
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CurvedView, defStyle, defStyleRes);
            _lineWidth = styledAttributes.getDimensionPixelSize(R.styleable.CurvedView_cv_lineWidth, 0);
            _curvePercentage = styledAttributes.getInteger(R.styleable.CurvedView_cv_curve, 0);
            _contentSizeRatio = styledAttributes.getFloat(R.styleable.CurvedView_cv_sizeRatio, 1f);
            _borderColor = styledAttributes.getColor(R.styleable.CurvedView_cv_borderColor, Color.WHITE);
            _fillColor = styledAttributes.getColor(R.styleable.CurvedView_cv_fillColor, 0);
            _cornerRadius = styledAttributes.getDimensionPixelSize(R.styleable.CurvedView_cv_cornerRadius, 0);
            styledAttributes.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas){
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    private void drawBackground(Canvas canvas) {

        // Falls back to the measured size when the view has not been laid out yet, so a draw
        // before layout still gets a frame.
        RectF frame = new RectF(0F, 0F, getWidth() > 0 ? getWidth() : getMeasuredWidth(), getHeight() > 0 ? getHeight() : getMeasuredHeight());

        if(frame.right == 0F || frame.bottom == 0F){
            return;
        }

        // Example: a height of 200 and a ratio of 0.75 give newHeight 150, so the top edge moves
        // down to y 50.
        float newHeight = frame.bottom * _contentSizeRatio;
        frame.top += (frame.bottom - newHeight);

        float curveFactor = _curvePercentage / 100f;
        // The control point is set below the top edge by (bottom + top) times the percentage. With
        // top 50, bottom 200 and 20 percent that is 50 + 250 × 0.2 = 100. A quadratic curve
        // reaches only halfway to its control point, so the middle of the edge dips to y 75.
        float minY = frame.top + (frame.bottom  + Math.abs(frame.top))*curveFactor;
        Path path = new Path();
        path.moveTo(frame.left, frame.top);
        path.quadTo(frame.right / 2F, minY, frame.right , frame.top);
        // Each bottom corner is a quadratic curve whose control point is the corner itself, which
        // cuts the corner over _cornerRadius pixels on each side.
        if(_cornerRadius > 0F) {
            path.lineTo(frame.right, frame.bottom-_cornerRadius);
            path.quadTo(frame.right, frame.bottom, frame.right-_cornerRadius, frame.bottom);
            path.lineTo(frame.left + _cornerRadius, frame.bottom);
            path.quadTo(frame.left, frame.bottom, frame.left, frame.bottom - _cornerRadius);
        }
        else{
            path.lineTo(frame.right, frame.bottom);
            path.lineTo(frame.left, frame.bottom);
        }
        path.close();

        // The stroke is centred on the path and painted before the fill, so an opaque fill covers
        // the stroke's inner half.
        if(_lineWidth > 0) {
            Paint linePt = new Paint(Paint.ANTI_ALIAS_FLAG);
            // A border color of 0 falls back to white.
            linePt.setColor(_borderColor != 0 ? _borderColor : Color.WHITE);
            linePt.setStyle(Paint.Style.STROKE);
            linePt.setStrokeWidth(_lineWidth);
            canvas.drawPath(path, linePt);
        }

        Paint fillPt = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A fill color of 0 stays transparent, so by default only the border is visible.
        fillPt.setColor(_fillColor != 0 ? _fillColor : Color.TRANSPARENT);
        fillPt.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, fillPt);
    }

}
