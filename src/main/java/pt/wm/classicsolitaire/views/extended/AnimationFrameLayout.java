/*
 * Adds one public frame field to FrameLayout. Nothing here reads it or applies it to the view, so
 * its users keep it in step with the layout.
 */
package pt.wm.classicsolitaire.views.extended;

import android.content.Context;
import android.graphics.RectF;
import android.widget.FrameLayout;

/**
 * A FrameLayout that remembers the frame it is animated to: x, y, width and height in left, top,
 * right and bottom.
 */
public class AnimationFrameLayout extends FrameLayout {
    public RectF baseFrame = new RectF();

    public AnimationFrameLayout(Context context) {
        super(context);
    }
}
