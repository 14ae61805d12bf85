package pt.wm.classicsolitaire.views.animation;

import android.view.View;

/**
 * Turns a view over in place; the delegate changes its picture at the half.
 */
public class FlipAnimation2 extends FlipAnimation {

    /**
     * The view is the one that will run the animation; its size reaches initialize.
     */
    public FlipAnimation2(View view) {
    }
}
