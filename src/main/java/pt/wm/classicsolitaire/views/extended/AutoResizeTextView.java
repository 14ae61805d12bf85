/*
 * Keeps the largest allowed size in _maxTextSize, which every outside call to setTextSize updates.
 * Each text change refits by stepping a copied paint down one pixel at a time. The fit is written
 * through super.setTextSize, so it never lowers the ceiling.
 */
package pt.wm.classicsolitaire.views.extended;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text, from the size last set, until the text fits its
 * maximum width and height. Setting the text again fits it to new limits.
 */
public class AutoResizeTextView extends TextView {
    private float _maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        _maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize is always in pixels, whatever unit was passed, so the ceiling matches the
        // pixel sizes fitText works in.
        _maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(text.toString());
    }

    private void fitText(String text) {
        // The limits come from the maximum width and height, not the current size, less the
        // padding.
        int width = getMaxWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getMaxHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // A ceiling of zero, such as before the constructor has stored it, or a limit of zero or
        // less, leaves the size alone.
        if (_maxTextSize <= 0 || width <= 0 || height <= 0) {
            return;
        }

        // Measuring on a copy keeps the trial sizes off the view's own paint until the final size
        // is chosen.
        TextPaint paint = new TextPaint(getPaint());
        float size = _maxTextSize;
        paint.setTextSize(size);
        // Worked example: with a 40 px ceiling and 30 px of width, text measuring 50 px at 40 px
        // drops one pixel per pass until it fits. 1 px is the floor even if the text never fits.
        while (size > 1 && (paint.measureText(text) > width || paint.getFontSpacing() > height)) {
            size--;
            paint.setTextSize(size);
        }
        // Going through super skips this class's override, so _maxTextSize stays put and a shorter
        // text later grows back up to it.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
