package pt.wm.classicsolitaire.views.animation.custom.animation;

import android.view.animation.Animation;

/**
 * Base of the game view's own animations, which listen to themselves through
 * setAnimationListener.
 */
public abstract class AnimationWithExposedListener extends Animation {
}
