/*
 * Shows one image from a list of drawable resources and flips to the next one with an animation,
 * either when tapped or automatically every ten seconds. Initialisation loads the list from an XML
 * array, starts at the card theme index from ThemeManager when that index fits the list, and
 * schedules the first timer check. _flipRunnable and checkTimer re-post themselves every half
 * second while not paused. flip starts an animation whose delegate callback swaps the image
 * halfway through and whose listener resets the timer and the busy flag at the end.
 */
package pt.wm.classicsolitaire.views.extended;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import pt.wm.classicsolitaire.R;
import pt.wm.classicsolitaire.classes.manager.ThemeManager;
import pt.wm.classicsolitaire.classes.utils.MediaUtils;
import pt.wm.classicsolitaire.views.animation.FlipAnimation2;

public class FlipImageView extends ImageView implements View.OnClickListener, FlipAnimation2.FlipAnimationDelegate {

    /**
     * Minimum gap in milliseconds between automatic flips, counted from the end of the previous
     * flip.
     */
    public static final long FLIP_DELAY = 1000 * 10;

    /**
     * Drawable resource IDs in array order; an entry that did not resolve to a resource stays 0.
     */
    int[] _images = new int[0];
    boolean _isAnimating = false;
    int _currentPos = 0;
    Point _originalSize = new Point();
    /**
     * Time of the last flip's end, or of setup or resume, in System.currentTimeMillis units.
     */
    long _timeSinceFlip = 0;
    boolean _didSetupTimer = false;
    boolean _isPaused = false;
    final Runnable _flipRunnable = new Runnable() {
        public void run() {
            FlipImageView.this.checkTimer();
        }
    };

    public float heightPercentage = -1;

    public FlipImageView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public FlipImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public FlipImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @SuppressLint("NewApi")
    public FlipImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        try{
            // A failure while reading the attributes is printed, and _images keeps whatever it
            // held at that point.
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FlipImageView, defStyle, defStyleRes);
            int resId = styledAttributes.getResourceId(R.styleable.FlipImageView_fivSrcArray, 0);
            if(resId != 0) {
                TypedArray images = getResources().obtainTypedArray(resId);
                _images = new int[images.length()];
                for(int i=0;i<images.length();i++){
                    int imageId = images.getResourceId(i, 0);
                    if(imageId != 0)
                        _images[i] = imageId;
                }
                images.recycle();
            }
            styledAttributes.recycle();
        }catch (Exception e){
            e.printStackTrace();
        }

        setOnClickListener(this);

        try{
            // The theme index is used only when it falls inside the array; otherwise the first
            // image is shown.
            if(ThemeManager.getCardTheme() < _images.length)
                _currentPos = ThemeManager.getCardTheme();
        }catch (Exception e){
            e.printStackTrace();
        }
        updateImage();

        if(!_didSetupTimer){
            _didSetupTimer = true;
            _timeSinceFlip = System.currentTimeMillis();
            // The first check waits 15 seconds, five seconds more than the regular gap.
            postDelayed(_flipRunnable, FLIP_DELAY + 5000);
        }
    }

    public void onClick(View v) {
        flip(true);
    }

    private void updateImage(){
        try{
            // With an empty list the index is out of range; the exception is printed and the image
            // stays unchanged.
            setImageResource(_images[_currentPos]);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void flip(boolean fromUser){

        // Ignores taps and timer ticks while an animation runs, so index changes never overlap.
        if(_isAnimating)
            return;

        // A tap always flips; a timer call flips only once FLIP_DELAY has passed since
        // _timeSinceFlip.
        if(_timeSinceFlip + FLIP_DELAY <= System.currentTimeMillis() || fromUser) {

            _isAnimating = true;

            FlipAnimation2 flipAnimation = new FlipAnimation2(this);
            flipAnimation.setDelegate(this);
            flipAnimation.setDuration(500L);
            flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    MediaUtils.play(MediaUtils.SoundType.CIRCLE_FLIP);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Timing from the end of the animation keeps a full FLIP_DELAY between the end
                    // of one flip and the next automatic one.
                    FlipImageView.this._timeSinceFlip = System.currentTimeMillis();
                    FlipImageView.this._isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(flipAnimation);
        }
    }

    @Override
    public void onHalfAnimationCompleted() {
        // Advances at the animation's midpoint and wraps around: with three images the index runs
        // 0, 1, 2, 0.
        _currentPos++;
        if(_currentPos >= _images.length)
            _currentPos = 0;
        updateImage();
    }

    /**
     * Stores a size for callers to read back; nothing in this class uses it itself.
     */
    public void setOriginalSize(int width, int height){
        _originalSize.x = width;
        _originalSize.y = height;
    }

    public int getOriginalWidth(){
        return _originalSize.x;
    }

    public int getOriginalHeight(){
        return _originalSize.y;
    }

    public void pause(){
        if(!_isPaused){
            _isPaused = true;
            // Removing the pending runnable stops the half-second polling chain until resume is
            // called.
            removeCallbacks(_flipRunnable);
        }
    }

    public void resume(){
        if(_isPaused){
            _isPaused = false;
            // Restarting the clock makes the next automatic flip come a full FLIP_DELAY after
            // resuming, rather than at once.
            _timeSinceFlip = System.currentTimeMillis();
            checkTimer();
        }
    }

    private void checkTimer(){
        if(!_isPaused){
            // Example: a flip that ends at 2000 ms is followed by a flip at the first check at or
            // after 12000 ms, so it is at most about 500 ms late.
            if(_timeSinceFlip + FLIP_DELAY <= System.currentTimeMillis()) {
                flip(false);
            }
            // Re-posts itself on every tick, so the chain keeps running until pause removes it.
            postDelayed(_flipRunnable, 500);
        }
    }
}
