/*
 * Wraps a ValueAnimator that runs from 0 to 1. Each update sets the view's x to its starting x
 * plus a sine offset. The end listener puts the view back and tells the listener. The setters
 * return this for chaining and should be called before animate builds the animator. The update
 * listener reads _shakeDistance and _numOfShakes on every frame, so changing them during a run
 * changes the shake.
 */
package pt.wm.classicsolitaire.views.animation.custom.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Shakes a view sideways around its x: numOfShakes full swings of shakeDistance each way over the
 * duration, ending where it began.
 */
public class ShakeXAnimation extends AnimationCustom {
    private final View _view;
    /**
     * The defaults are 300 ms, one swing, 10 pixels each way, and the animator's own interpolator
     * when none is set.
     */
    private long _duration = 300;
    private TimeInterpolator _interpolator;
    private int _numOfShakes = 1;
    private float _shakeDistance = 10f;
    private AnimationListener _listener;
    private ValueAnimator _animator;

    public ShakeXAnimation(View view) {
        _view = view;
    }

    public ShakeXAnimation setDuration(long duration) {
        _duration = duration;
        return this;
    }

    public ShakeXAnimation setInterpolator(TimeInterpolator interpolator) {
        _interpolator = interpolator;
        return this;
    }

    public ShakeXAnimation setNumOfShakes(int numOfShakes) {
        _numOfShakes = numOfShakes;
        return this;
    }

    public ShakeXAnimation setShakeDistance(float shakeDistance) {
        _shakeDistance = shakeDistance;
        return this;
    }

    public ShakeXAnimation setListener(AnimationListener listener) {
        _listener = listener;
        return this;
    }

    @Override
    public void animate() {
        // The rest position is read when the shake starts, so a view moved before animate shakes
        // around its new place.
        final float beginX = _view.getX();
        _animator = ValueAnimator.ofFloat(0f, 1f);
        _animator.setDuration(_duration);
        if (_interpolator != null) {
            _animator.setInterpolator(_interpolator);
        }
        _animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Worked example: with 2 shakes and distance 10, progress 0.125 gives sin(pi/2) =
                // 1, so x is beginX + 10. At 0.25 it is back at beginX, and at 0.375 it is at
                // beginX - 10.
                _view.setX(beginX + _shakeDistance * (float) Math.sin(2 * Math.PI * _numOfShakes * progress));
            }
        });
        _animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator calls onAnimationEnd after a cancel too, so a cancelled shake
                // still restores x and still notifies the listener.
                _view.setX(beginX);
                if (_listener != null) {
                    _listener.onAnimationEnd(ShakeXAnimation.this);
                }
            }
        });
        _animator.start();
    }

    @Override
    public void cancel() {
        // Before animate has run there is no animator, and the call does nothing.
        if (_animator != null) {
            _animator.cancel();
        }
    }
}
