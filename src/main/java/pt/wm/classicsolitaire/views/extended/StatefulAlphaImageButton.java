/*
 * Image button that toggles a checked state each time it becomes pressed and shows that state
 * through transparency: fully opaque when checked and about half when not. Presses notify the
 * registered delegate, while setChecked(boolean) changes the state without notifying it.
 */
package pt.wm.classicsolitaire.views.extended;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class StatefulAlphaImageButton extends ImageButton {

    OnButtonStateChanged _delegate;
    boolean _isChecked = false;

    public StatefulAlphaImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StatefulAlphaImageButton(Context context) {
        this(context, null);
    }

    public StatefulAlphaImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Only the change to pressed toggles the state; releasing the button does not.
        if(pressed)
            setChecked(!_isChecked, true);
    }

    public void setDelegate(OnButtonStateChanged delegate){
        _delegate = delegate;
    }

    public interface OnButtonStateChanged{
        public void onButtonStateChanged(StatefulAlphaImageButton btn, boolean isChecked);
    }


    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /**
     * changeListenerOnly decides whether the delegate is told about the change; the visual update
     * happens either way.
     */
    public void setChecked(boolean checked, boolean changeListenerOnly){

        _isChecked = checked;
        // Without a drawable the whole view is faded. Otherwise only the image is faded, on a
        // mutated drawable so other users of the same resource keep their alpha.
        if(getDrawable() == null)
            setAlpha(_isChecked ? 1.0f : 0.5f);
        else
            getDrawable().mutate().setAlpha(_isChecked ? 255 : 127);

        if(_delegate != null && changeListenerOnly)
            _delegate.onButtonStateChanged(this, checked);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return super.onTouchEvent(me);
    }
}
