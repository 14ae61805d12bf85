/*
 * Lets callers start and stop these animations without knowing how each one runs.
 */
package pt.wm.classicsolitaire.views.animation.custom.animation;

/**
 * An animation that drives its view itself, outside android.view.animation.
 */
public abstract class AnimationCustom {
    public abstract void animate();

    public abstract void cancel();
}
