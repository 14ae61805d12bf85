/*
 * Shows one card as an image whose drawable follows the card's face-up state and the current
 * theme, and builds the move-and-flip animations that place it. Every image change goes through
 * updateCardImage, which acts only after a caller sets _canUpdateCardImage and skips a drawable
 * already shown. flipTo and unFlipTo save the old frame and face state, write the target into
 * baseFrame, change card.isFlipped at once, and return a TransferWithFlipAnimation whose half-way
 * callback swaps the picture. _isAnimating is set by those methods and cleared when their
 * animation ends; while it is set, updateFrame and unforced startAnimation calls do nothing. While
 * attached, the view listens for theme preference changes.
 */
package pt.wm.classicsolitaire.views.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pt.wm.classicsolitaire.R;
import pt.wm.classicsolitaire.classes.manager.PreferencesManager;
import pt.wm.classicsolitaire.classes.manager.ThemeManager;
import pt.wm.classicsolitaire.classes.utils.Log;
import pt.wm.classicsolitaire.game.Card;
import pt.wm.classicsolitaire.views.animation.FlipAnimation;
import pt.wm.classicsolitaire.views.animation.TransferWithFlipAnimation;

public class CardView extends ImageView implements FlipAnimation.FlipAnimationDelegate, SharedPreferences.OnSharedPreferenceChangeListener, TransferWithFlipAnimation.FlipAnimationDelegate {

	private Card					card					= null;
	public boolean 					isPlaceHolder 			= false;
	/**
	 * True from flipTo or unFlipTo until their animation ends; updateFrame and startAnimation
	 * without force do nothing while it is set.
	 */
	public boolean 					_isAnimating 			= false;
	public boolean 					markedToUnFlip 			= false;
	/**
	 * Drawable id last passed to setImageResource, or 0 before any; lets updateCardImage skip
	 * reloading the same picture.
	 */
	int 							_currentImage 			= 0;
	/**
	 * One-shot gate: each caller sets it true just before updateCardImage, which clears it on
	 * entry, so a call without arming changes nothing.
	 */
	public boolean	 				_canUpdateCardImage		= false;

	public boolean 					isAnimatingTouch 		= false;
	
	/**
	 * Target position of the view; updateFrame stores width and height in right and bottom, and
	 * the flip methods store the four values they receive.
	 */
	public RectF 					baseFrame 				= new RectF();
	/**
	 * Set by CardViewLayoutListener to the dealt position together with the game view's w and h.
	 */
	public RectF 					placeHolderFrame 		= new RectF();
	/**
	 * Copy of baseFrame taken by flipTo or unFlipTo so restoreFrame can undo the move; null when
	 * there is nothing to restore.
	 */
	RectF 							_previousFrame 			= null;

	/**
	 * Face-up state the card had before the last flip or unflip; restoreFrame puts it back and the
	 * flip methods use it to pick direction and duration.
	 */
	boolean 						_wasFlipped 			= false; 
	
	public RectF 					tempFrame;
	
	/**
	 * Instantiates a new card view.
	 *
	 * @param context the context
	 */
	public CardView(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new card view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Instantiates a new card view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Instantiates a new card view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	@SuppressLint("NewApi")
	public CardView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration follows attachment, so only attached views react to theme changes.
		PreferencesManager.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow(); 
		PreferencesManager.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * On size changed.
	 *
	 * @param w the w
	 * @param h the h
	 * @param oldw the oldw
	 * @param oldh the oldh
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}	

	/**
	 * Gets the card.
	 *
	 * @return the card
	 */
	public Card getCard() {
		return card;
	}

	/**
	 * Sets the card.
	 *
	 * @param card the card to set
	 */
	public void setCard(Card card) {
		if (this.card != null) {
			Log.e("CardView", "Changed card to: " + (card == null ? "NULL" : (card.rank.getValue() + card.suit.getType())));
		}
		this.card = card;
		// Arms the gate so the new card, or the border for null, is drawn right away.
		_canUpdateCardImage = true;
		updateCardImage();
	}
	
	public void updateCardImage() {
		if (_canUpdateCardImage == false) return;
		_canUpdateCardImage = false;
		
		// A null card shows the border, a face-up card its themed front, any other card the
		// theme's back; each branch is skipped when that drawable is already shown.
		if (card == null && _currentImage != R.drawable.card_border) {
			_currentImage = R.drawable.card_border;
			setImageResource(R.drawable.card_border);
		} else if (card != null && card.isFlipped == true && _currentImage != getCardFront()) {
			_currentImage = getCardFront();
			setImageResource(getCardFront()); 
		} else if (card != null && card.isFlipped == false && _currentImage != getCardBack()) {
			_currentImage = getCardBack();
			setImageResource(getCardBack());
		}
	}
	 
	public int getCardBack() {
		return ThemeManager.getCardBack();
	}
 
	public int getCardFront() {
		// Needs a non-null card; updateCardImage calls it only in branches where card is set.
		return ThemeManager.getCardFront(card.rank.getValue(), card.suit.getValue());
	}
	
	public void setAsPlaceHolder() {
		isPlaceHolder = true;
		// With no card, updateCardImage falls through to the border drawable.
		setCard(null);

		invalidate();
	}
	
	public void restoreFrame() {
		// Undoes the frame and face state saved by the last flip or unflip, once; startAnimation
		// clears the saved frame, so after a start this does nothing.
		if (_previousFrame != null) {
			baseFrame = _previousFrame;
			if (card != null) {
				card.isFlipped = _wasFlipped;
			}
			_previousFrame = null;
		}
	}

	/**
	 * Flip to.
	 *
	 * @param duration the duration
	 * @param left the left
	 * @param top the top
	 * @param right the right
	 * @param bottom the bottom
	 * @param runnable the runnable
	 * @return the animation
	 */
	public Animation flipTo(long duration, float left, float top, float right, float bottom, Runnable runnable) {
		// Uses the one value as both duration and card flip time, with no start offset.
		return flipTo(duration, duration, 0, left, top, right, bottom, runnable);
	}

	public Animation flipTo(long duration, long offset, float left, float top, float right, float bottom, Runnable runnable) {
		return flipTo(duration, duration, offset, left, top, right, bottom, runnable);
	}
	
	public Animation flipTo(long duration, long cardFlipTime, boolean saveFrame, float left, float top, float right, float bottom, Runnable runnable) { 
		// Forwards with no start offset.
		return flipTo(duration, cardFlipTime, 0, left, top, right, bottom, runnable);
	}
	/**
	 * Flip to.
	 *
	 * @param duration the duration
	 * @param offset the offset
	 * @param left the left
	 * @param top the top
	 * @param right the right
	 * @param bottom the bottom
	 * @param runnable the runnable
	 * @return the animation
	 */
	public Animation flipTo(long duration, long cardFlipTime, long offset, float left, float top, float right, float bottom, Runnable runnable) {
		Log.e("Draw", "Flip Card");
		
		// A running animation is cancelled before any new state is recorded.
		if (_isAnimating) {
			clearAnimation();
			_isAnimating = false;
		}
		
		// Without a card there is no flip; callers get null, which startAnimation ignores.
		if (card == null)
			return null;

		Log.e("Draw", "Flip Card - Start");
		_canUpdateCardImage = true;
		// Runs before isFlipped changes, so the picture still shows the old face as the animation
		// begins; onHalfAnimationCompleted swaps it.
		updateCardImage();
		_isAnimating = true;
		
		_wasFlipped = card.isFlipped;
		card.isFlipped = true;
		_previousFrame = new RectF(baseFrame);
		baseFrame.left = left;
		baseFrame.top = top;
		baseFrame.right = right;
		baseFrame.bottom = bottom;
		
		TransferWithFlipAnimation flipAnimation = new TransferWithFlipAnimation(this, left, top, right, bottom, _wasFlipped);
		// Right-handed play reverses the flip, while unFlipTo reverses for left-handed play, so
		// the two turn opposite ways.
		if (PreferencesManager.getIsLeftHanded() == false)
			flipAnimation.reverse();
		
		flipAnimation.setDelegate(this);
		// Duration 0 with cardFlipTime 0 gives 200 ms, and 0 with 150 gives 150; a positive 300
		// becomes cardFlipTime 150 only when the card was face down, otherwise 300 is kept.
		if (duration <= 0)
			if (cardFlipTime <= 0)
				duration = 200;
			else
				duration = cardFlipTime;
		else
			if (_wasFlipped == false && cardFlipTime > 0)
				duration = cardFlipTime;
		flipAnimation.setDuration(duration);
		
		if (offset > 0) {
			flipAnimation.setStartOffset(offset); 
		}
		
		flipAnimation.setRepeatCount(0);
		flipAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.e("Draw", "Flip Card - End");
				// Lifts the block set above, then runs the caller's follow-up, which may be null.
				_isAnimating = false;
				if (runnable != null)
					runnable.run();
			} 
		});

		return flipAnimation;
	}
	
	public Animation unFlipTo(long duration, float left, float top, float right, float bottom, Runnable runnable) {
		return unFlipTo(duration, duration, 0, left, top, right, bottom, runnable);
	}
	public Animation unFlipTo(long duration, long offset, float left, float top, float right, float bottom, Runnable runnable) {
		return unFlipTo(duration, duration, offset, left, top, right, bottom, runnable);
	}

	public Animation unFlipTo(long duration, long cardFlipTime, boolean useCardTime, float left, float top, float right, float bottom, Runnable runnable) {
		return unFlipTo(duration, cardFlipTime, 0, left, top, right, bottom, runnable);
	}
	
	/**
	 * Mirror of flipTo that leaves the card face down: the animation gets !_wasFlipped, and a
	 * positive duration becomes cardFlipTime only when the card was face up.
	 */
	public Animation unFlipTo(long duration, long cardFlipTime, long offset, float left, float top, float right, float bottom, Runnable runnable) {
		Log.e("Draw", "unFlip Card");

		if (_isAnimating) {
			clearAnimation();
			_isAnimating = false;
		}
		
		if (card == null)
			return null;
		
		Log.e("Draw", "unFlip Card - Start");
		_isAnimating = true;
		_canUpdateCardImage = true;
		updateCardImage();
		
		_wasFlipped = card.isFlipped;
		card.isFlipped = false;

		_previousFrame = new RectF(baseFrame);
		baseFrame.left = left;
		baseFrame.top = top;
		baseFrame.right = right;
		baseFrame.bottom = bottom;

		TransferWithFlipAnimation flipAnimation = new TransferWithFlipAnimation(this, left, top, right, bottom, !_wasFlipped);
		if (PreferencesManager.getIsLeftHanded() == true)
			flipAnimation.reverse();
		
		flipAnimation.setDelegate(this);
		if (duration <= 0)
			if (cardFlipTime <= 0)
				duration = 200;
			else
				duration = cardFlipTime;
		else
			if (_wasFlipped == true && cardFlipTime > 0)
				duration = cardFlipTime;
		flipAnimation.setDuration(duration);
		
		if (offset > 0) {
			flipAnimation.setStartOffset(offset); 
		}
		
		flipAnimation.setRepeatCount(0);
		flipAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.e("Draw", "unFlip Card - End");
				_isAnimating = false;
				if (runnable != null)
					runnable.run();
			} 
		});

		return flipAnimation;
	}

	@Override
	public void onHalfAnimationCompleted() {
		// Called half-way through a transfer flip; isFlipped has already changed, so this draws
		// the new face at the midpoint.
		_canUpdateCardImage = true;
		updateCardImage();
	}
	

	@Override
	public String toString() {
		return "CardView: " + (card != null ? card.toString() : "null") + " - " + super.toString();
	}

	public void updateFrame(float left, float top, int width, int height) {
		
		// Moves are ignored while a flip runs, so they cannot override the animated position.
		if (_isAnimating) return;
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams(); 
		if (params == null) {
			params = new FrameLayout.LayoutParams(width, height);
			setLayoutParams(params);
		} else
			if (params.width != width || params.height != height) {
				params.width = width;
				params.height = height;
				setLayoutParams(params);

			} 
		
		setX(left);
		setY(top);
		// right and bottom get width and height, not edges: left 10 with width 100 stores right
		// 100.
		baseFrame.left = left;
		baseFrame.top = top;
		baseFrame.right = width;
		baseFrame.bottom = height;
		
		invalidate();
	}
	
	public void updateFrame(float left) {
		if (_isAnimating) return;
		setX(left);
		baseFrame.left = left;
	}


	@Override
	public void startAnimation(Animation animation) {
		startAnimation(animation, false);
	}
	
	/**
	 * Animations from flipTo and unFlipTo arrive with _isAnimating already true, so they are
	 * refused unless force is true.
	 */
	public void startAnimation(Animation animation, boolean force) {
		if (animation == null) return;
		
		_previousFrame = null;
		// Outside starts are refused while a flip runs; force true replaces it instead.
		if (force == false && _isAnimating) {
			Log.e("Draw", "Animation - Denied");
			return;	
		}
		Log.e("Draw", "Animation - Start");	
		
		// Reached when idle or with force; a running animation is cleared before the new one
		// starts.
		if (_isAnimating) {
			clearAnimation();
		}
		
		_previousFrame = null;
		
		
		super.startAnimation(animation);
		
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Both theme keys re-arm the image update so the front or back follows the new theme; a
		// failure, including a null key, is printed instead of thrown.
		try {
			if (key.equals(ThemeManager.PREFERENCES_THEME)) {
				_canUpdateCardImage = true;
				updateCardImage();
			} else if (key.equals(ThemeManager.PREFERENCES_THEME_BACK)) {
				_canUpdateCardImage = true;
				updateCardImage();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
