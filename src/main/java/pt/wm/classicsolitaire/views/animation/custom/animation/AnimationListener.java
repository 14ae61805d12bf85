/*
 * Passes the ended animation, so one listener can serve several.
 */
package pt.wm.classicsolitaire.views.animation.custom.animation;

public interface AnimationListener {
    void onAnimationEnd(AnimationCustom animation);
}
