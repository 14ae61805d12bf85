// Small working replacement for the Leonids particle library, which no registry here serves.
// Each particle is an ImageView of the given drawable laid over the activity's content: it starts
// at the emission point with a random scale, direction and speed in the given ranges, is pulled by
// the acceleration, fades out at the end of its life and is then removed.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {
    private final Activity _activity;
    private final int _maxParticles;
    private final int _drawableResId;
    private final long _timeToLive;
    private final Random _random = new Random();
    private final float _density;

    private float _minScale = 1f;
    private float _maxScale = 1f;
    private float _minSpeed = 0f;
    private float _maxSpeed = 0f;
    private float _acceleration = 0f;
    private int _accelerationAngle = 0;
    private long _fadeOutDuration = 0;
    private Interpolator _fadeOutInterpolator = new LinearInterpolator();

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        _activity = activity;
        _maxParticles = maxParticles;
        _drawableResId = drawableResId;
        _timeToLive = timeToLive;
        _density = activity.getResources().getDisplayMetrics().density;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        _minScale = minScale;
        _maxScale = maxScale;
        return this;
    }

    /**
     * Speeds in dp per millisecond.
     */
    public ParticleSystem setSpeedRange(float minSpeed, float maxSpeed) {
        _minSpeed = minSpeed;
        _maxSpeed = maxSpeed;
        return this;
    }

    /**
     * In dp per millisecond squared, towards the angle in degrees (90 is down the screen).
     */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        _acceleration = acceleration;
        _accelerationAngle = angle;
        return this;
    }

    public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
        _fadeOutDuration = duration;
        _fadeOutInterpolator = interpolator;
        return this;
    }

    /**
     * Emits particlesPerSecond from (x, y) for emittingTime ms, at most maxParticles in all.
     */
    public void emit(final int x, final int y, int particlesPerSecond, int emittingTime) {
        final ViewGroup parent = _activity.findViewById(android.R.id.content);
        // The whole burst is counted here and posted up front, at least one particle even when the
        // rate times the time rounds to zero. Neither these posts nor the animators they start are
        // kept, so a burst cannot be stopped. Leonids itself offers stopEmitting and cancel.
        int count = Math.max(1, Math.min(_maxParticles, particlesPerSecond * emittingTime / 1000));
        for (int i = 0; i < count; i++) {
            parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launch(parent, x, y);
                }
            }, i * 1000L / Math.max(1, particlesPerSecond));
        }
    }

    private float between(float min, float max) {
        return min + _random.nextFloat() * (max - min);
    }

    private void launch(final ViewGroup parent, final int x, final int y) {
        final ImageView particle = new ImageView(_activity);
        particle.setImageResource(_drawableResId);
        float scale = between(_minScale, _maxScale);
        particle.setScaleX(scale);
        particle.setScaleY(scale);
        // Each particle here is its own ImageView child of the content frame, whereas Leonids
        // draws all its particles on one view of its own.
        parent.addView(particle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        double direction = Math.toRadians(_random.nextInt(360));
        float speed = between(_minSpeed, _maxSpeed) * _density;
        final float speedX = (float) (speed * Math.cos(direction));
        final float speedY = (float) (speed * Math.sin(direction));
        double accelerationAngle = Math.toRadians(_accelerationAngle);
        final float accelerationX = (float) (_acceleration * _density * Math.cos(accelerationAngle));
        final float accelerationY = (float) (_acceleration * _density * Math.sin(accelerationAngle));

        ValueAnimator life = ValueAnimator.ofFloat(0f, _timeToLive);
        life.setDuration(_timeToLive);
        life.setInterpolator(new LinearInterpolator());
        life.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                particle.setX(x - particle.getWidth() / 2f + speedX * t + accelerationX * t * t / 2f);
                particle.setY(y - particle.getHeight() / 2f + speedY * t + accelerationY * t * t / 2f);
                float fadeStart = _timeToLive - _fadeOutDuration;
                particle.setAlpha(t <= fadeStart || _fadeOutDuration <= 0 ? 1f
                        : 1f - _fadeOutInterpolator.getInterpolation((t - fadeStart) / _fadeOutDuration));
            }
        });
        life.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(particle);
            }
        });
        life.start();
    }
}
