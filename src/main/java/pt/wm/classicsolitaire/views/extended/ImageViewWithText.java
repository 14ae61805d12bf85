/*
 * Lays a single-line, auto-resizing text view over an image view inside a frame layout. The text
 * is placed within the area the image view reports, using fractional begin and end coordinates.
 * Initialisation gives both children the layout size declared in XML, then reads the drawable,
 * scale type, text styling and the four position fractions. The image view reports a size through
 * onMeasureImage; that size is kept in _currentW and _currentH and reused whenever this layout or
 * the image is measured or resized, so the text stays placed over the same part of the picture.
 */
package pt.wm.classicsolitaire.views.extended;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import pt.wm.classicsolitaire.R;

public class ImageViewWithText extends FrameLayout implements ImageViewWithDrawListener.DrawListener {

    /**
     * Indexed directly by the integer read from iwt_scaleType, so the array's order is the mapping
     * from attribute values to scale types.
     */
    private static final ImageView.ScaleType[] sScaleTypeArray = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    ImageViewWithDrawListener _imageView;
    TextView _textView;

    /**
     * Fractions of the image area where the text starts and ends on each axis; the defaults of 0
     * and 1 span the whole area.
     */
    float _textXBeginPos = 0f;
    float _textXEndPos = 1f;
    float _textYBeginPos = 0f;
    float _textYEndPos = 1f;

    /**
     * Last size reported through onMeasureImage. It is zero until the image view first reports,
     * which keeps the other callbacks from positioning the text too early.
     */
    float _currentW = 0f;
    float _currentH = 0f;

    public ImageViewWithText(Context context) {
        super(context);
        init(context, null, 0 , 0);
    }

    public ImageViewWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0 , 0);
    }

    public ImageViewWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr , 0);
    }

    @SuppressLint("NewApi")
    public ImageViewWithText(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr , defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes){

        // Reads the layout size this view was declared with, so both children can start at that
        // same size.
        int[] sizeAttrs = {
                android.R.attr.layout_width
                , android.R.attr.layout_height
        };

        // Without XML attributes the children fall back to -1 (MATCH_PARENT) for width and -2
        // (WRAP_CONTENT) for height.
        int realWidth = -1;
        int realHeight = -2;

        if(attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, sizeAttrs);
            try {
                // When layout_width holds a keyword rather than a dimension, this read throws, and
                // the keyword's value (MATCH_PARENT or WRAP_CONTENT) is read instead.
                realWidth = ta.getDimensionPixelSize(0, realWidth);
            } catch (Exception e) {
                e.printStackTrace();
                realWidth = ta.getInt(0, realWidth);
            }
            try {
                realHeight = ta.getDimensionPixelSize(1, realHeight);
            } catch (Exception e) {
                e.printStackTrace();
                realHeight = ta.getInt(1, realHeight);
            }
            ta.recycle();
        }

        _imageView = new ImageViewWithDrawListener(getContext());
        // Registering this layout as the listener routes the image's measure and size callbacks to
        // updateTextViewSizes.
        _imageView.listener = this;
        _textView = new AutoResizeTextView(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(realWidth, realHeight);
        _imageView.setLayoutParams(params);

        FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(realWidth, realHeight);
        _textView.setLayoutParams(tParams);

        addView(_imageView);
        // The text view is added after the image view, so it is drawn on top of it.
        addView(_textView);

        if(attrs != null) {

            // An exception anywhere in this block is printed and stops the remaining settings from
            // being applied, so later attributes keep their defaults.
            try{

                TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageViewWithText, defStyle, defStyleRes);
                _imageView.setImageDrawable(ta.getDrawable(R.styleable.ImageViewWithText_iwt_drawable));
                _imageView.setAdjustViewBounds(ta.getBoolean(R.styleable.ImageViewWithText_iwt_adjustViewBounds, false));

                int scaleType = ta.getInt(R.styleable.ImageViewWithText_iwt_scaleType, -1);
                // Only values above 0 are applied; an absent attribute (-1) or 0 leaves the image
                // view's default scale type.
                if(scaleType > 0)
                    _imageView.setScaleType(sScaleTypeArray[scaleType]);

                ColorStateList textColor = ta.getColorStateList(R.styleable.ImageViewWithText_iwt_android_textColor);
                // The fallback of 11 is in pixels and is used when the attribute is absent.
                int textSize = ta.getDimensionPixelSize(R.styleable.ImageViewWithText_iwt_android_textSize, 11);
                int textStyle = ta.getInt(R.styleable.ImageViewWithText_iwt_android_textStyle, -1);
                CharSequence text = ta.getText(R.styleable.ImageViewWithText_iwt_text);

                _textView.setGravity(ta.getInt(R.styleable.ImageViewWithText_iwt_android_gravity, -1));
                _textView.setTextColor ( textColor == null ? ColorStateList.valueOf(Color.BLACK) : textColor);
                _textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // The typeface is always monospace; only the style comes from XML.
                _textView.setTypeface(Typeface.MONOSPACE, textStyle);
                _textView.setMaxLines(1);
                _textView.setText(text);

                // Positions are written as whole percentages, so a beginSX of 10 becomes 0.1. Each
                // default is turned into a percentage and back, so an absent attribute keeps the
                // field's current value.
                _textXBeginPos = (ta.getInteger(R.styleable.ImageViewWithText_iwt_beginSX, (int)(_textXBeginPos*100)))/100f;
                _textYBeginPos = (ta.getInteger(R.styleable.ImageViewWithText_iwt_beginSY, (int)(_textYBeginPos*100)))/100f;
                _textXEndPos = (ta.getInteger(R.styleable.ImageViewWithText_iwt_endSX, (int)(_textXEndPos*100)))/100f;
                _textYEndPos = (ta.getInteger(R.styleable.ImageViewWithText_iwt_endSY, (int)(_textYEndPos*100)))/100f;

                // In the layout editor the text area gets a translucent background so its bounds
                // can be seen.
                if(isInEditMode())
                    _textView.setBackgroundColor(getResources().getColor(R.color.whiteWithAlpha));

                ta.recycle();

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // Places the text view inside the drawn image area using the relative begin/end positions
    private synchronized void updateTextViewSizes(float pWidth, float pHeight){
        if(_imageView != null) {

            int imageW = (_imageView.getWidth());
            int imageH = (_imageView.getHeight());

            // The layout editor may not lay out the children, so there the measured size is used
            // instead.
            if (isInEditMode()) {
                imageW = _imageView.getMeasuredWidth();
                imageH = _imageView.getMeasuredHeight();
            }

            if (_textView != null && imageW > 0 && imageH > 0) {

                // Centres the reported area inside the image view; a reported area larger than the
                // view gives negative offsets.
                float xOffset = (imageW - pWidth) / 2f;
                float yOffset = (imageH - pHeight) / 2f;

                // The offsets are computed first but are used only when both reported dimensions
                // are positive.
                if (pWidth <= 0 || pHeight <= 0) {
                    return;
                }

                // Example: the image view is 300 wide and the drawn width is 200, so xOffset is 50.
                // With begin 0.1 and end 0.9, the text spans x 70 to 230 and is 160 wide.
                float beginScreenX = xOffset + _textXBeginPos * pWidth;
                float beginScreenY = yOffset + _textYBeginPos * pHeight;
                float endScreenX = xOffset + _textXEndPos * pWidth;
                float endScreenY = yOffset + _textYEndPos * pHeight;

                // Width and x change only when the span is positive, so reversed or equal
                // fractions leave the previous horizontal placement in place.
                if (endScreenX > beginScreenX) {

                    _textView.getLayoutParams().width = (int) (endScreenX - beginScreenX);
                    _textView.setLayoutParams(_textView.getLayoutParams());

                    // Setting the max width as well as the layout width keeps the single line from
                    // growing past the span.
                    _textView.setMaxWidth((int) (endScreenX - beginScreenX));
                    _textView.setX(beginScreenX);

                }

                // The vertical span follows the same rule, setting height, max height and y only
                // when it is positive.
                if (endScreenY > beginScreenY) {


                    _textView.getLayoutParams().height = (int) (endScreenY - beginScreenY);
                    _textView.setLayoutParams(_textView.getLayoutParams());

                    _textView.setMaxHeight((int) (endScreenY - beginScreenY));
                    _textView.setY(beginScreenY);
                }

                _textView.invalidate();
                String oldText = _textView.getText().toString();
                _textView.setText(""); // trigger resize of text
                _textView.setText(oldText); // trigger resize of text
            }
        }
    }

    public void setText(String text){
        if (_textView != null) {
            _textView.setText(text);
        }
    }

    public TextView getTextView(){
        return _textView;
    }

    public ImageView getImageView(){
        return  _imageView;
    }

    @Override
    public void onDrawImage() {
    }

    /**
     * This is the only callback that changes the stored size; the three callbacks below reuse it.
     */
    @Override
    public void onMeasureImage(int w, int h) {
        _currentW = w;
        _currentH = h;
        updateTextViewSizes(_currentW, _currentH);
    }

    @Override
    public void onSizeChangedImage(int w, int h) {
        // Skips the update until the image view has reported a size at least once.
        if(_currentW <= 0f || _currentH <= 0f )
            return;
        updateTextViewSizes(_currentW, _currentH);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(_currentW <= 0f || _currentH <= 0f )
            return;
        updateTextViewSizes(_currentW, _currentH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first so the children have sizes before the text is
        // repositioned.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(_currentW <= 0f || _currentH <= 0f )
            return;
        updateTextViewSizes(_currentW, _currentH);
    }
}
