/*
 * Passes straight through to AnimationUtils.loadAnimation, which throws
 * Resources.NotFoundException for an unknown id.
 */
package pt.wm.classicsolitaire.classes.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads an anim resource; a set in the XML gives an AnimationSet.
 */
public class OptAnimationLoader {
    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
