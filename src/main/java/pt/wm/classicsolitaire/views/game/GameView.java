package pt.wm.classicsolitaire.views.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import pt.wm.classicsolitaire.R;
import pt.wm.classicsolitaire.classes.App;
import pt.wm.classicsolitaire.classes.manager.PreferencesManager;
import pt.wm.classicsolitaire.classes.utils.Log;
import pt.wm.classicsolitaire.classes.utils.MediaUtils;
import pt.wm.classicsolitaire.classes.utils.Utils;
import pt.wm.classicsolitaire.game.Card;
import pt.wm.classicsolitaire.game.CardSuit;
import pt.wm.classicsolitaire.game.Constants;
import pt.wm.classicsolitaire.game.Game;
import pt.wm.classicsolitaire.game.Hint;
import pt.wm.classicsolitaire.game.History;
import pt.wm.classicsolitaire.game.HistoryMovement;
import pt.wm.classicsolitaire.views.animation.TransferWithFlipAnimation;
import pt.wm.classicsolitaire.views.animation.custom.animation.AnimationCustom;
import pt.wm.classicsolitaire.views.animation.custom.animation.AnimationWithExposedListener;
import pt.wm.classicsolitaire.views.animation.custom.animation.ShakeXAnimation;
import pt.wm.classicsolitaire.views.extended.AnimationFrameLayout;

public class GameView extends FrameLayout implements View.OnTouchListener, Game.GameViewDelegate
{
	/**
	 * Read once when the class loads from the isTablet resource: 10 and 2 pixels on phones, 20 and
	 * 6 on tablets; the phone values are kept if reading the resource throws.
	 */
	public static final float MARGIN = marginForDevice();
	public static final float BUFFER = bufferForDevice();

	/**
	 * Column offset of the first foundation; for example, with seven columns and four suits it is
	 * 3, so foundation i sits above column 3 + i.
	 */
	public static final int DIFF_TAB_FOUND = Constants.NUM_TABLEAUS - CardSuit.values().length;
	private static final float ANIMATION_DURATION = .2f;

	/**
	 * backView holds the placeholders and contentView holds the card views; both get the same
	 * frame from centerContent, and backView is added first so it draws below.
	 */
	AnimationFrameLayout backView;
	AnimationFrameLayout contentView;
	
	/**
	 * Face-down or empty slot views, created by updateViewSizes and positioned by updateBackSizes;
	 * lists are indexed by foundation and tableau number.
	 */
	CardView backStock;
	ArrayList<CardView> backTableau;
	ArrayList<CardView> backFoundation;
	
	/**
	 * Non-null while a touch has picked cards to drag; the no-argument computeLayoutSubview does
	 * nothing while it is set, so a re-layout cannot pull cards from under the finger.
	 */
	ArrayList<CardView> dragViews;
	
	// Sizes
	public PointF cardSize;
	/**
	 * w and h are the card's width and height, not the view's; they are copies of cardSize made by
	 * computeSizes.
	 */
	public float w;
	public float h;
	
	/**
	 * Height kept free at the bottom of contentView; tableau columns whose last card would pass
	 * contentView's bottom minus this value are compressed.
	 */
	float _contentSizeDecrement = 0f;
	
	// Touch
	boolean touchedStock = false;
	/**
	 * -1 means no pointer is tracked; while one is, events from other pointer ids are ignored.
	 */
	int _currentPointerId = -1;
	/**
	 * Start time and last point of the current touch; touchesEnded uses them to tell a tap from a
	 * drag (10 pixels, 300 ms).
	 */
	long _clickStart = 0;
	PointF _clickedPoint = null;
	
	/**
	 * Largest size seen so far; onSizeChanged rebuilds sizes only when both dimensions grow past
	 * these.
	 */
	int _savedW = 0;
	int _savedH = 0;
	boolean _didInit = false;
	/**
	 * Becomes true once the finger has moved 10 pixels while cards are picked; didMove then keeps
	 * reporting movement for the rest of the touch.
	 */
	boolean _didDrag = false;
	/**
	 * Tableau cards whose placement has not yet reported back in computeLayoutSubview; when it
	 * reaches zero, every tableau view is raised again in column order.
	 */
	int _animationsToDo = 0;
	/**
	 * Set to the card count of the current tableau hint.
	 */
	int _hintAnimationsToDo = 0;
	/**
	 * Tableau cards still in flight during the deal; input is re-enabled when it reaches zero.
	 */
	int _startAnimationToDo = 0;
	/**
	 * Cards still snapping back after a refused drop; the last one to finish clears dragViews and
	 * re-enables input.
	 */
	int _dragAnimationToDo = 0;
	int _dragShakeAnimationToDo = 0;
	
	/**
	 * Deal sounds played so far; startAnimationSound stops after 16. It is reset only by init and
	 * restartGame.
	 */
	int _soundCount = 0;
	/**
	 * When false, computeLayoutSubview skips all placement and only runs its start and block
	 * callbacks.
	 */
	public boolean canCompute = true;
	
	/**
	 * Maps each model Card to its view; computeLayoutSubview and the send methods look views up
	 * here, and cards without an entry are skipped or assumed present depending on the method.
	 */
	HashMap<Card, CardView> cards;
	
	// Game
	Game game;
	
	/**
	 * Hint list cached until a move or layout change sets it to null; performHint then recomputes
	 * it from the game.
	 */
	ArrayList<Hint> _availableMoves;
	/**
	 * Number of hints shown since the list was computed; performHint picks hint counter % size, so
	 * repeated presses cycle through the moves.
	 */
	long _availableMovesCounter;
	boolean _isUndoing = false;

	/**
	 * Card gap at the table edges in pixels; see MARGIN.
	 */
	static float marginForDevice()
	{
		float initialMargin = 10;
		try {
			if(App.getMyResources().getBoolean(R.bool.isTablet)) {
				initialMargin = 20;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return initialMargin;
	}
	
	static float bufferForDevice()
	{
		float initialBuffer = 2;
		try {
			if(App.getMyResources().getBoolean(R.bool.isTablet)) {
				initialBuffer = 6;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return initialBuffer;
	}
	
	public GameView(Context context) {
		super(context);
		init();
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The four-argument FrameLayout constructor exists only from API 21, hence the lint
	 * suppression; every constructor ends in init.
	 */
	@SuppressLint("NewApi")
	public GameView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		
		init();
	}
	
	/**
	 * The view is its own touch listener; child clipping is off so cards animating past their
	 * parent's bounds stay visible. The placeholder lists stay empty until updateViewSizes fills
	 * them.
	 */
	private void init()
	{
		dragViews = null;

		backFoundation = new ArrayList<>();
		backTableau = new ArrayList<>();
		_soundCount = 0;

		this.setOnTouchListener(this);
		this.setClipChildren(false);
		this.setClipToPadding(false);
	}

	/**
	 * Fades each child out over 300 ms and removes it; when the last one is gone, sizes and
	 * placeholders are rebuilt and block runs. With no children, the rebuild and block run at
	 * once.
	 */
	public void restartGame(final Runnable block)
	{
		int childCount = getChildCount();

		for(int i = 0; i < childCount; ++i) {
			final View v = this.getChildAt(i);

			// ViewRunnable carries the child so each callback removes its own view.
			ViewFadeOut animation = new ViewFadeOut(v, new ViewRunnable(v) {
				@Override
				public void run()
				{
					removeView(this.view);

					// Only the callback that removes the last child rebuilds and runs block, so
					// block runs once however many children there were.
					if(getChildCount() == 0) {
						updateViewSizes(getWidth(), getHeight());
						if(block != null) {
							block.run();
						}
					}
				}
			});
			animation.setDuration(300);
			v.startAnimation(animation);
		}

		// Fields reset while the fades are still running; backView being null makes
		// updateViewSizes create fresh back and content layers, and backStock being null makes it
		// create fresh placeholders.
		backView = null;
		backStock = null;
		dragViews = null;

		backFoundation = new ArrayList<>();
		backTableau = new ArrayList<>();
		_soundCount = 0;

		// No children means no fade callbacks will come, so the rebuild and block must run here.
		if(childCount == 0) {
			updateViewSizes(getWidth(), getHeight());
			if(block != null) {
				block.run();
			}
		}
	}
	
	/**
	 * On the first call _savedW and _savedH are 0, so any positive size triggers a build. A later
	 * change from 1080x1920 to 1920x1080 grows the width but not the height, so nothing is rebuilt
	 * here.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		if(w > 0 && h > 0) {
			// Both dimensions must grow; a change that shrinks either one keeps the current card
			// size.
			if(_savedW < w && _savedH < h) {
				_savedW = w;
				_savedH = h;
				
				updateViewSizes(w, h);
			}
		}
	}
	
	/**
	 * Plays the deal sound and schedules itself 100 ms later, for 16 plays in all, about 1.6
	 * seconds of sound.
	 */
	private void startAnimationSound()
	{
		++_soundCount;
		// The counter is incremented first, so the 16th call still plays and the 17th stops the
		// chain.
		if(_soundCount <= 16) {
			GameView.this.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					startAnimationSound();
				}
			}, 100);

            MediaUtils.play(MediaUtils.SoundType.CARDS_DISTRIBUTION);
		}
	}

	/**
	 * Builds the two layers when missing, sizes the cards, builds placeholders when missing, then
	 * centres the layers and positions the placeholders.
	 */
	public void updateViewSizes(int w, int h)
	{
		// The layers' baseFrame holds x, y, width and height; the width and height written here
		// come from the card w and h fields, and centerContent below overwrites all four values.
		if(backView == null) {
			backView = new AnimationFrameLayout(this.getContext());

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			backView.setLayoutParams(params);
			backView.setClipChildren(false);
			backView.setClipToPadding(false);

			backView.baseFrame.left = backView.getX();
			backView.baseFrame.top = backView.getY();
			backView.baseFrame.right = this.w;
			backView.baseFrame.bottom = this.h;

			this.addView(backView);

			contentView = new AnimationFrameLayout(this.getContext());

			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentView.setLayoutParams(params);
			contentView.setClipChildren(false);
			contentView.setClipToPadding(false);

			contentView.baseFrame.left = contentView.getX();
			contentView.baseFrame.top = contentView.getY();
			contentView.baseFrame.right = this.w;
			contentView.baseFrame.bottom = this.h;


			this.addView(contentView);
		}
		
		// computeSizes must run before the placeholders are built, since their layout params use w
		// and h.
		this.computeSizes(w, h);

		// Placeholders are created once per game; they are added to backView later by setGame
		// through addBottomCardsToSubView.
		if(backStock == null) {
			FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams((int)this.w, (int)this.h);
			backStock = new CardView(this.getContext());
			backStock.setLayoutParams(params);
			backStock.setX(MARGIN);
			backStock.setY(MARGIN);
			backStock.setAsPlaceHolder();

			backStock.baseFrame.left = MARGIN;
			backStock.baseFrame.top = MARGIN;
			backStock.baseFrame.right = this.w;
			backStock.baseFrame.bottom = this.h;

			// One foundation placeholder per suit, at 0,0 until updateBackSizes positions it.
			for(int i = 0; i < CardSuit.values().length; ++i) {
				CardView card = new CardView(this.getContext());

				params = new FrameLayout.LayoutParams((int)this.w, (int)this.h);
				card.setLayoutParams(params);
				card.setX(0);
				card.setY(0);
				card.setAsPlaceHolder();

				card.baseFrame.left = 0;
				card.baseFrame.top = 0;
				card.baseFrame.right = this.w;
				card.baseFrame.bottom = this.h;

				this.backFoundation.add(card);
			}

			// One tableau placeholder per column, also positioned by updateBackSizes.
			for(int i = 0; i < Constants.NUM_TABLEAUS; ++i) {
				CardView card = new CardView(this.getContext());

				params = new FrameLayout.LayoutParams((int)this.w, (int)this.h);
				card.setLayoutParams(params);
				card.setX(0);
				card.setY(0);
				card.setAsPlaceHolder();

				card.baseFrame.left = 0;
				card.baseFrame.top = 0;
				card.baseFrame.right = this.w;
				card.baseFrame.bottom = this.h;

				this.backTableau.add(card);
			}
		}

		// centerContent(0) sizes and places the layers at once, and updateBackSizes then writes
		// the placeholder positions that the card layout reads.
		this.centerContent(0);
		this.updateBackSizes();

		// The cached hints are dropped so the next hint is computed again.
		_availableMoves = null;
	}
	
	/**
	 * Places the stock at MARGIN, MARGIN, foundation i over column DIFF_TAB_FOUND + i, and the
	 * tableau row a quarter card height below the top row. baseFrame stores x, y, width and
	 * height, and the layout code reads it for targets.
	 */
	public void updateBackSizes()
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backStock.getLayoutParams();
		params.width = (int)(w);
		params.height = (int)h;
		backStock.setLayoutParams(params);
		backStock.setX(MARGIN);
		backStock.setY(MARGIN);

		backStock.baseFrame.left = MARGIN;
		backStock.baseFrame.top = MARGIN;
		backStock.baseFrame.right = w;
		backStock.baseFrame.bottom = h;
		
		for(int i = 0; i < backFoundation.size(); ++i) {
			// With MARGIN 10, BUFFER 2, card width 100 and DIFF_TAB_FOUND 3, foundation 0 sits at
			// x = 10 + 3 * 102 = 316.
			float foundationX = MARGIN + (DIFF_TAB_FOUND + i) * (w + BUFFER);

			CardView card = backFoundation.get(i);
			card.updateFrame(foundationX, MARGIN, (int)w, (int)h);

			card.baseFrame.left = foundationX;
			card.baseFrame.top = MARGIN;
			card.baseFrame.right = w;
			card.baseFrame.bottom = h;
		}
		
		// With MARGIN 10 and card height 140 the tableau row starts at y = 10 + 140 + 35 = 185.
		float tableauY = MARGIN + h + h / 4;
		for(int i = 0; i < backTableau.size(); ++i) {
			float tableauX = MARGIN + i * (w + BUFFER);
			CardView card = backTableau.get(i);

			card.updateFrame(tableauX, tableauY, (int)w, (int)h);

			card.baseFrame.left = tableauX;
			card.baseFrame.top = tableauY;
			card.baseFrame.right = w;
			card.baseFrame.bottom = h;
		}
		
		// Preferences are not read in the layout editor preview, so that preview shows the
		// right-handed table.
		if(!this.isInEditMode()) {
			boolean leftHanded = PreferencesManager.getIsLeftHanded();

			// In left-handed mode only the stock and foundations are mirrored; the tableau
			// placeholders keep their positions.
			if(leftHanded) {
				for(CardView c : backFoundation) {
					this.updateFrameToLeftHand(c, backView);
				}

				this.updateFrameToLeftHand(backStock, backView);
			}
		}
	}

	/**
	 * Animated version of updateBackSizes; each MoveCardViewAnimation writes its target into the
	 * placeholder's baseFrame when it is built, so layout code reading baseFrame sees the new
	 * slots at once.
	 */
	public void updateBackSizesAnimated(long animatedTime)
	{
		boolean leftHanded = PreferencesManager.getIsLeftHanded();
		// right and bottom hold the card width and height, as in every frame passed to
		// updateFrameToLeftHand.
		RectF frame = new RectF(MARGIN, MARGIN, w, h);

		if(leftHanded) {
			// update is false, so the placeholder's position is computed but not applied; the
			// animation moves it there.
			frame = this.updateFrameToLeftHand(backStock, backView, false, frame);
		}

		// View animations

		MoveCardViewAnimation animation = new MoveCardViewAnimation(backStock, frame.left, frame.top, frame.right, frame.bottom, animatedTime, null);
		backStock.startAnimation(animation);

		for(int i = 0; i < backFoundation.size(); ++i) {
			float foundationX = MARGIN + (DIFF_TAB_FOUND + i) * (w + BUFFER);
			CardView card = backFoundation.get(i);

			frame = new RectF(foundationX, MARGIN, w, h);

			if(leftHanded) {
				frame = this.updateFrameToLeftHand(card, backView, false, frame);
			}

			animation = new MoveCardViewAnimation(card, frame.left, frame.top, frame.right, frame.bottom, animatedTime, null);
			card.startAnimation(animation);
		}

		// Same tableau row as in updateBackSizes; tableau placeholders are not mirrored here
		// either.
		float tableauY = MARGIN + h + h / 4;
		for(int i = 0; i < backTableau.size(); ++i) {
			float tableauX = MARGIN + i * (w + BUFFER);

			CardView card = backTableau.get(i);

			frame = new RectF(tableauX, tableauY, w, h);

			animation = new MoveCardViewAnimation(card, frame.left, frame.top, frame.right, frame.bottom, animatedTime, null);
			card.startAnimation(animation);
		}
	}
	
	/**
	 * Mirrors the view's current x inside the table and applies it at once.
	 */
	public RectF updateFrameToLeftHand(CardView cv, View superView)
	{
		return this.updateFrameToLeftHand(cv, superView, true, null);
	}

	/**
	 * Mirrors rectF.left across the table's width; rectF.right holds the card width. For a table
	 * 732 wide and a card 100 wide, left 10 becomes 732 - 10 - 100 = 622.
	 */
	public RectF updateFrameToLeftHand(CardView cv, View superView, boolean update, RectF rectF)
	{
		// cv is read only when rectF is null or update is true, so sendCardsToStock can pass a
		// null view with its own rect.
		if(rectF == null) {
			rectF = new RectF(cv.getX(), cv.getY(), w, h);
		}

		// A zero width is treated as unset and replaced by the card size.
		if(rectF.right == 0) {
			rectF.right = w;
			rectF.bottom = h;
		}
		// Table width: all columns, two margins and the gaps between columns; centerContent uses
		// the same formula.
		float width = cardSize.x * Constants.NUM_TABLEAUS + (2 * MARGIN) + ((Constants.NUM_TABLEAUS - 1) * BUFFER);

		// rectF is changed in place as well as returned, so callers that ignore the return value
		// still get the mirrored rect.
		rectF.left = width - rectF.left - rectF.right;

		// With update false nothing moves; callers animate to the returned rect instead.
		if(update) {
			cv.updateFrame(rectF.left);
			cv.baseFrame.left = rectF.left;
		}

		return rectF;
	}

	/**
	 * Gives both layers the table's width and the view's height, centred horizontally in their
	 * parent, and either applies that at once (duration 0) or animates to it.
	 */
	public void centerContent(long duration)
	{
		float width = cardSize.x * Constants.NUM_TABLEAUS + (2 * MARGIN) + ((Constants.NUM_TABLEAUS - 1) * BUFFER);
		// For a parent 1080 wide and a table 732 wide, x = 540 - 366 = 174; top is kept from the
		// current baseFrame.
		RectF finalFrame = new RectF(((ViewGroup)contentView.getParent()).getWidth()/2f - width / 2, contentView.baseFrame.top, width, this.getHeight());
		RectF backFinalFrame = new RectF(((ViewGroup)backView.getParent()).getWidth()/2f - width / 2, backView.baseFrame.top, width, this.getHeight());

		// baseFrame is written before any animation, so onTouch, which subtracts
		// contentView.baseFrame.left and top, uses the final position even while the layers move.
		backView.baseFrame.left = backFinalFrame.left;
		backView.baseFrame.top = backFinalFrame.top;
		backView.baseFrame.right = backFinalFrame.right;
		backView.baseFrame.bottom = backFinalFrame.bottom;

		contentView.baseFrame.left = finalFrame.left;
		contentView.baseFrame.top = finalFrame.top;
		contentView.baseFrame.right = finalFrame.right;
		contentView.baseFrame.bottom = finalFrame.bottom;

		// The width and height in the frames are sizes, so they go straight into the layout
		// params.
		if(duration == 0) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
			params.width = (int) finalFrame.right;
			params.height = (int) finalFrame.bottom;
			contentView.setLayoutParams(params);

			contentView.setX(finalFrame.left);
			contentView.setY(finalFrame.top);

			params = (FrameLayout.LayoutParams) backView.getLayoutParams();
			params.width = (int) backFinalFrame.right;
			params.height = (int) backFinalFrame.bottom;
			backView.setLayoutParams(params);

			backView.setX(backFinalFrame.left);
			backView.setY(backFinalFrame.top);
		}
		else {
			// MoveViewAnimation reads the start frame now and interpolates position and layout
			// size over duration.
			contentView.startAnimation(new MoveViewAnimation(contentView, finalFrame.left, finalFrame.top, finalFrame.right, finalFrame.bottom, duration));
			backView.startAnimation(new MoveViewAnimation(backView, backFinalFrame.left, backFinalFrame.top, backFinalFrame.right, backFinalFrame.bottom, duration));
		}
	}
	
	/**
	 * Re-places every card, forced, after a rotation; the start runnable sizes the cards,
	 * recentres the layers and moves the placeholders before any card target is computed.
	 */
	public void updateOnRotationWithDuration(final long duration)
	{
		// The start runnable must run first because the tableau and foundation targets read w, h
		// and the placeholder baseFrames it updates.
		this.computeLayoutSubview(duration, true, null, new Runnable() {
			@Override
			public void run()
			{
				computeSizes(getWidth(), getHeight());
				centerContent(duration);
				updateBackSizesAnimated(duration);
			}
		});
	}
	
	/**
	 * Adds the stock, tableau and foundation placeholders to backView in that order. Android's
	 * addView throws if a view already has a parent, so this runs once per set of placeholders.
	 */
	public void addBottomCardsToSubView()
	{
		this.backView.addView(backStock);
		for(int i = 0; i < this.backTableau.size(); ++i) {
			this.backView.addView(this.backTableau.get(i));
		}
		for(int i = 0; i < this.backFoundation.size(); ++i) {
			this.backView.addView(this.backFoundation.get(i));
		}
	}
	
	/**
	 * The card is 5:7 and the table needs about 5.25 card heights of vertical room. With seven
	 * columns, MARGIN 10 and BUFFER 2, a 1080x1920 view gives width fit 149.7x209.6, below
	 * maxHeight 361.9, so the width fit is used. A 1920x1080 view gives 269.7x377.6, above
	 * maxHeight 201.9, so the height fit 144.2x201.9 is used.
	 */
	public void computeSizes(int w, int h)
	{
		// Fit the card size to both the available width and height
		float width = w;
		float height = h;
		
		// Space for the columns after both margins and the gaps between them, split evenly.
		float maxWidth = (width - (MARGIN*2) - ((Constants.NUM_TABLEAUS-1f) * BUFFER)) / Constants.NUM_TABLEAUS;
		// Height left after the top and bottom margins, divided by 5.25 card heights.
		float maxHeight = (height - (MARGIN*2)) / 5.25f;
		PointF widthFit = new PointF(maxWidth, maxWidth * 7f/5f);
		PointF heightFit = new PointF(maxHeight * 5f/7f, maxHeight);
		
		// The width fit is used unless its height would exceed what the height allows.
		if(widthFit.y > maxHeight) {
			cardSize = heightFit;
		}
		else {
			cardSize = widthFit;
		}
		
		this.w = cardSize.x;
		this.h = cardSize.y;
	}
	
	/**
	 * Keeps the game, makes this view its delegateView so the model's moves call back here, and
	 * creates views only for the stock cards; tableau cards get theirs while being dealt.
	 */
	public void setGame(Game game)
	{
		this.game = game;
		// Kept in the order the views are made, so raising them all in turn (as the deal does)
		// leaves later cards above earlier ones.
		cards = new LinkedHashMap<>();
		
		// Needs backView and the placeholders, so updateViewSizes must already have run.
		addBottomCardsToSubView();
		
		// With a null game only the placeholders are shown.
		if(game != null) {
			game.delegateView = this;
			
			for(Card c : game.stock) {
				addCardViewToSubView(c);
			}
		}
	}
	
	/**
	 * Creates a face view for the card on the stock's spot, mirrored in left-handed mode, records
	 * it in cards and adds it to contentView, which draws it above earlier cards.
	 */
	public CardView addCardViewToSubView(Card c)
	{
		CardView v = new CardView(this.getContext());
		// baseFrame and the real frame start equal, so computeLayoutSubview sees where the card is
		// and only animates it if its slot differs.
		v.updateFrame(MARGIN, MARGIN, (int)w, (int)h);
		v.setCard(c);

		v.baseFrame.left = MARGIN;
		v.baseFrame.top = MARGIN;
		v.baseFrame.right = w;
		v.baseFrame.bottom = h;

		// A card already in the map is mapped to the new view from now on.
		cards.put(c, v);
		this.contentView.addView(v);

		if(PreferencesManager.getIsLeftHanded()) {
			this.updateFrameToLeftHand(v, this.contentView);
		}

		return v;
	}
	
	/**
	 * Re-places every card over 500 ms; the start runnable moves the placeholders first without
	 * animation, since the card targets read their baseFrame.
	 */
	public void updateLayout()
	{
		this.computeLayoutSubview(500, false, null, new Runnable() {
			@Override
			public void run()
			{
				updateBackSizes();
			}
		});
	}
	
	/**
	 * Default re-layout over 200 ms, skipped while the user is dragging cards.
	 */
	public void computeLayoutSubview()
	{
		if(this.dragViews == null) {
			this.computeLayoutSubview(200, null);
		}
	}
	
	public void computeLayoutSubview(long animationTime, Runnable block)
	{
		this.computeLayoutSubview(animationTime, false, block, null);
	}
	
	public void computeLayoutSubview(long animationTime, long cardFlipTime, Runnable block)
	{
		this.computeLayoutSubview(animationTime, cardFlipTime, false, block, null);
	}
	
	public void computeLayoutSubview(long animationTime, boolean force, Runnable block, Runnable start)
	{
		// CARD_FLIP_DURATION is in seconds; times passed on are in milliseconds.
		this.computeLayoutSubview(animationTime, (long)(Constants.CARD_FLIP_DURATION * 1000), force, block, start);
	}
	
	/**
	 * Moves every card view to the slot its Card holds in the game. Plain moves and flips are
	 * collected in two lists; stock cards go to the stock spot, waste cards to a fan beside it,
	 * tableau cards down their column (compressing a column until it fits), and foundation cards
	 * onto their placeholder. Flips are sorted, everything is started, and block runs 100 ms after
	 * the longest animation.
	 */
	public void computeLayoutSubview(long animationTime, long cardFlipTime, boolean force, final Runnable block, Runnable start)
	{
		// The callbacks still run in their usual order, so callers that chain work on block keep
		// going.
		if(!canCompute) {
			if(start != null) {
				start.run();
			}
			if(block != null) {
				block.run();
			}
			return;
		}

		Log.e("Draw", "During compute");

		// animationList holds plain moves and flipAnimationList holds animations that also turn
		// the card; they are started separately at the end.
		ArrayList<AnimationHolder> animationList = new ArrayList<>();
		ArrayList<AnimationHolder> flipAnimationList = new ArrayList<>();

		// start runs before any target is read, so it can resize cards or move placeholders first.
		if(start != null) {
			start.run();
		}

		// Place stock cards
		for(Card c : game.stock) {
			// A card without a view is skipped here, as in each section below.
			CardView cv = cards.get(c);

			if(cv != null) {
				RectF rect = new RectF(MARGIN, MARGIN, w, h);

				if(PreferencesManager.getIsLeftHanded()) {
					rect = this.updateFrameToLeftHand(cv, this.contentView, false, rect);
				}

				// baseFrame holds the last target, so a card already headed to this spot gets no
				// new animation unless it must turn face down or force is set.
				if(cv.markedToUnFlip || force || (cv.baseFrame.left != rect.left || cv.baseFrame.top != rect.top)) {

					// placeHolderFrame is where touch handling sends a card back after a refused
					// drop or a shake.
					cv.placeHolderFrame = new RectF(rect);

					if(cv.markedToUnFlip) {
						cv.markedToUnFlip = false;

						Animation animation = cv.unFlipTo(cardFlipTime, rect.left, rect.top, rect.right, rect.bottom, null);
						flipAnimationList.add(new AnimationHolder(cv, animation));
					}
					else {
						MoveCardViewAnimation animation = new MoveCardViewAnimation(cv, rect.left, rect.top, rect.right, rect.bottom, animationTime, null);
						animationList.add(new AnimationHolder(cv, animation));
					}
				}
			}
		}

		// Place waste cards next to the stock
		float originalX = this.backStock.baseFrame.right;

		int inc = 1;
		// originalX above is backStock.baseFrame.right, the card width, so a fan step is
		// DECK_CARD_SPACING card widths.
		float wasteX = MARGIN + w + BUFFER;
		float wasteY = MARGIN;

		// In left-handed three-card mode the base is pushed two steps right before the fan
		// subtracts steps and the rect is mirrored; the top fanned card then lands on the mirrored
		// waste spot and the lower ones sit one and two steps farther out.
		if(PreferencesManager.getIsLeftHanded() && PreferencesManager.getIsThreeCardDraw()) {
			wasteX += (Constants.DECK_CARD_SPACING * 2) * originalX;
		}

		for(int i = 0; i < game.waste.size(); ++i) {
			Card c = game.waste.get(i);

			CardView cv = cards.get(c);

			if(cv != null) {
				RectF rect = new RectF(wasteX, wasteY, w, h);

				if(PreferencesManager.getIsThreeCardDraw()) {
					// In three-card mode only the top three waste cards are fanned. With 5 waste
					// cards, firstFannedIndex = 2: index 2 stays at wasteX, and indexes 3 and 4 shift by
					// spacing * 1 and spacing * 2 card widths.
					int firstFannedIndex = (game.waste.size() - 3);
					if(firstFannedIndex < 0) {
						firstFannedIndex = 0;
					}

					if(firstFannedIndex < i) {
						float incValue = (Constants.DECK_CARD_SPACING * inc) * originalX;
						++inc;

						if(PreferencesManager.getIsLeftHanded()) {
							rect.left -= incValue;
						}
						else {
							rect.left += incValue;
						}
					}
				}

				if(PreferencesManager.getIsLeftHanded()) {
					rect = this.updateFrameToLeftHand(cv, this.contentView, false, rect);
				}

				// Waste views are raised in waste order, so later waste cards draw over earlier
				// ones.
				cv.bringToFront();
				cv.placeHolderFrame = new RectF(rect);

				// Every waste card gets an animation here, whether or not its slot changed;
				// face-down ones are flipped up on the way.
				if(cv.getCard().isFlipped) {
					MoveCardViewAnimation animation = new MoveCardViewAnimation(cv, rect.left, rect.top, rect.right, rect.bottom, animationTime, null);
					animationList.add(new AnimationHolder(cv, animation));
				}
				else {
					Animation animation = cv.flipTo(cardFlipTime, rect.left, rect.top, rect.right, rect.bottom, null);
					flipAnimationList.add(new AnimationHolder(cv, animation));
				}
			}
		}

		// Raising all tableau views column by column puts them above stock and waste before they
		// move; _animationsToDo starts at the total tableau card count.
		int numberOfAnimations = 0;

		for(int i = 0; i < backTableau.size(); ++i) {
			numberOfAnimations += game.tableau.get(i).size();

			ArrayList<Card> tab = game.tableau.get(i);

			for (int j = 0; j < tab.size(); ++j) {
				Card card = tab.get(j);

				CardView cv = cards.get(card);
				if (cv != null) {
					cv.bringToFront();
				}
			}
		}

		_animationsToDo = numberOfAnimations;
		boolean scheduledRunnable = false;

		// Place tableau cards
		float tableausSpacing = Constants.TABLEAUS_CARD_SPACING;

		// tableausSpacing is the fraction of card height between stacked cards; it starts at
		// TABLEAUS_CARD_SPACING for each column and shrinks while that column overflows.
		for(int i = 0; i < backTableau.size(); ++i) {

			CardView back = backTableau.get(i);
			float tableauX = back.baseFrame.left;

			ArrayList<Card> tab = game.tableau.get(i);
			boolean didBreak = false;

			boolean flipNeeded = false;
			int animationsDecrement = 0;

			ArrayList<AnimationHolder> animationTemp = new ArrayList<>();
			ArrayList<AnimationHolder> animationFlipTemp = new ArrayList<>();
			boolean didMove = false;

			for (int j = 0; j < tab.size(); ++j) {
				Card card = tab.get(j);

				// Card j of a column sits j * spacing card heights below the placeholder; with top
				// 185, height 140 and spacing 0.3, card 4 is at y 353.
				float tableauY = back.baseFrame.top + (h * (j * tableausSpacing));

				final CardView cv = cards.get(card);

				if (cv != null) {
					RectF rect = new RectF(tableauX, tableauY, w, h);
					cv.placeHolderFrame = new RectF(rect);

					// The bottom card turns face up if it is face down, and any face-up card
					// marked to turn down turns over.
					boolean flip = (j == tab.size() - 1 && !cv.getCard().isFlipped) || (cv.getCard().isFlipped && cv.markedToUnFlip);

					// Only cards whose slot changed, or all of them under force, get an animation
					// and an end runnable; unchanged cards are counted in animationsDecrement
					// instead.
					if(force || (cv.baseFrame.left != rect.left || cv.baseFrame.top != rect.top)) {
						scheduledRunnable = true;
						didMove = true;

						// Each moved card reports here when done; the report that brings the count
						// to zero raises all tableau views in column order, undoing any order left
						// by bringToFront calls made during the animations.
						Runnable runnable = new Runnable()
						{
							@Override
							public void run()
							{
								cv.markedToUnFlip = false;
								--_animationsToDo;

								if(_animationsToDo == 0) {
									for (int i = 0; i < backTableau.size(); ++i) {
										ArrayList<Card> tab = game.tableau.get(i);

										for (int j = 0; j < tab.size(); ++j) {
											Card card = tab.get(j);

											CardView tabCardView = cards.get(card);
											if (tabCardView != null) {
												tabCardView.bringToFront();
											}
										}
									}
								}
							}
						};

						// A card staying in its column's x and moving only within the column area
						// keeps its stacking order instead of being raised above the others.
						boolean shouldPullToFront = true;
						if(cv.baseFrame.left == rect.left && cv.baseFrame.top >= back.baseFrame.top && rect.top >= back.baseFrame.top) {
							shouldPullToFront = false;
						}

						// Turns from this stage use animationTime as their duration, not
						// cardFlipTime.
						if (flip) {
							Animation animation;

							if (cv.markedToUnFlip) {
								animation = cv.unFlipTo(animationTime, rect.left, rect.top, rect.right, rect.bottom, runnable);
							}
							else {
								animation = cv.flipTo(animationTime, rect.left, rect.top, rect.right, rect.bottom, runnable);
							}

							AnimationHolder holder = new AnimationHolder(cv, animation);
							holder.pullToFront = shouldPullToFront;

							animationFlipTemp.add(holder);
						} else {
							Animation animation = new MoveCardViewAnimation(cv, rect.left, rect.top, rect.right, rect.bottom, animationTime, runnable);

							AnimationHolder holder = new AnimationHolder(cv, animation);
							holder.pullToFront = shouldPullToFront;

							animationTemp.add(holder);
						}
					}
					else {
						// An unchanged card that still needs a turn is handled after the column is
						// accepted, with a flip in place.
						flipNeeded |= flip;
						++animationsDecrement;
					}

					// The column overflows when this card's bottom passes contentView's bottom
					// minus _contentSizeDecrement; its collected animations are discarded and the
					// column is redone with tighter spacing.
					if(h + tableauY > this.contentView.baseFrame.bottom - _contentSizeDecrement) {
						if(didMove) {
							// The discarded animations will not run their end runnables, so the
							// flag is cleared; the retry or a later column sets it again if it
							// moves cards.
							scheduledRunnable = false;
						}

						for (AnimationHolder holder : animationTemp) {
							if (holder.flipAnimation == null || holder.view == null || !(holder.view instanceof CardView)) {
								continue;
							}

							((CardView) holder.view)._isAnimating = false;
							((CardView) holder.view).restoreFrame();
						}

						animationTemp.clear();

						// flipTo and unFlipTo mark the card as animating when they are built, so
						// the discarded flips have that mark cleared and their frames restored.
						for (AnimationHolder holder : animationFlipTemp) {
							if (holder.flipAnimation == null || holder.view == null || !(holder.view instanceof CardView)) {
								continue;
							}

							((CardView) holder.view)._isAnimating = false;
							((CardView) holder.view).restoreFrame();
						}

						animationFlipTemp.clear();

						// With break, the loop's ++i brings i back to this column, which is
						// retried with spacing one decrement smaller.
						--i;
						tableausSpacing -= Constants.TABLEAUS_CARD_SPACING_DECREMENT;

						didBreak = true;
						break;
					}
				}
			}

			// The column fit, so its animations are kept and the spacing is reset for the next
			// column.
			if(!didBreak) {
				tableausSpacing = Constants.TABLEAUS_CARD_SPACING;

				animationList.addAll(animationTemp);
				flipAnimationList.addAll(animationFlipTemp);

				// Unchanged cards never run the end runnable, so they are taken off the pending
				// count now.
				_animationsToDo -= animationsDecrement;

				// A turn was needed on a card that did not move; it is turned in place with a
				// forced flip of the standard length.
				if (flipNeeded) {
					if(game.tableau.get(i).size() > 0) {
						CardView cv = cards.get(game.tableau.get(i).get(game.tableau.get(i).size() - 1));

						if(cv != null) {
							// The bottom card, face up and marked to turn down, is turned down.
							if(cv.markedToUnFlip && cv.getCard().isFlipped)
							{
								cv.markedToUnFlip = false;
								Animation animation = cv.unFlipTo((long)(Constants.CARD_FLIP_DURATION * 1000), cv.getX(), cv.getY(), cv.getWidth(), cv.getHeight(), null);
								cv.startAnimation(animation, true);
							}
							else if(cv.markedToUnFlip || cv.getCard().isFlipped) {

								// Otherwise the first marked face-up card in the column, iterated
								// over a copy, is turned down and the search stops.
								for(Card card : (ArrayList<Card>)game.tableau.get(i).clone()) {
									CardView cv2 = cards.get(card);

									if(cv2 != null && cv2.markedToUnFlip) {
										cv2.markedToUnFlip = false;

										if(cv2.getCard().isFlipped) {
											Animation animation = cv2.unFlipTo((long)(Constants.CARD_FLIP_DURATION * 1000), cv2.getX(), cv2.getY(), cv2.getWidth(), cv2.getHeight(), null);
											cv2.startAnimation(animation, true);
											break;
										}
									}
								}
							}
							else {
								// The remaining case is a face-down bottom card, turned face up.
								Animation animation = cv.flipTo((long) (Constants.CARD_FLIP_DURATION * 1000), cv.getX(), cv.getY(), cv.getWidth(), cv.getHeight(), null);
								cv.startAnimation(animation, true);
							}
						}

					}
				}
			}
		}

		// With no tableau end runnable scheduled, one delayed decrement after animationTime stands
		// in; it restacks the columns only if it brings the count to zero.
		if(!scheduledRunnable) {
			backView.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					--_animationsToDo;

					if(_animationsToDo == 0) {
						for (int i = 0; i < backTableau.size(); ++i) {
							ArrayList<Card> tab = game.tableau.get(i);

							for (int j = 0; j < tab.size(); ++j) {
								Card card = tab.get(j);

								CardView cv = cards.get(card);
								if (cv != null) {
									cv.bringToFront();
								}
							}
						}
					}
				}
			}, animationTime);
		}

		// Place foundation cards
		for(int i = 0; i < backFoundation.size(); ++i) {
			// Each foundation's cards stack on its placeholder at y MARGIN, raised in list order
			// so the last card is on top.
			CardView back = backFoundation.get(i);
			float foundationX = back.baseFrame.left;

			for(Card c : game.foundation.get(i)) {
				CardView cv = cards.get(c);

				if(cv != null) {

					RectF rect = new RectF(foundationX, MARGIN, w, h);
					cv.placeHolderFrame = new RectF(rect);

					// An unchanged card is only raised; a moved one also refreshes its image and
					// is flipped face up or moved there.
					if(!force && (cv.baseFrame.left == rect.left && cv.baseFrame.top == rect.top)) {
						cv.bringToFront();
					}
					else {
						cv.bringToFront();

						// update card image
						cv._canUpdateCardImage = true;
						cv.updateCardImage();

						if(!cv.getCard().isFlipped) {
							Log.e("Back", "Flip Image");
							flipAnimationList.add(new AnimationHolder(cv, cv.flipTo(animationTime, rect.left, rect.top, rect.right, rect.bottom, null)));
						}
						else {
							MoveCardViewAnimation animation = new MoveCardViewAnimation(cv, rect.left, rect.top, rect.right, rect.bottom, animationTime, null);
							animationList.add(new AnimationHolder(cv, animation));
						}
					}
				}
			}
		}

		// Sort flip animations
		// Flip Left as first animation, then right animation

		Collections.sort(flipAnimationList, new Comparator<AnimationHolder>()
		{
			// Orders flips by direction: non-reversed flips before reversed ones, the other way
			// round in left-handed mode.
			@Override
			public int compare(AnimationHolder firstAnimation, AnimationHolder secondAnimation)
			{
				// A holder whose flip is not a TransferWithFlipAnimation throws on the cast and
				// compares as equal; Collections.sort is stable, so equal holders keep their
				// order.
				int result = 0;
				try {
					boolean firstIsReversed = ((TransferWithFlipAnimation) firstAnimation.flipAnimation).isReversed();
					boolean secondIsReversed = ((TransferWithFlipAnimation) secondAnimation.flipAnimation).isReversed();

					if (PreferencesManager.getIsLeftHanded()) {
						firstIsReversed = !firstIsReversed;
						secondIsReversed = !secondIsReversed;
					}

					if(firstIsReversed != secondIsReversed) {
						result = firstIsReversed ? 1 : -1;
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}

				return result;
			}
		});

		// Start draw animations
		long duration = 0;

		// duration ends as the longest animation started, which decides when block runs.
		for(AnimationHolder animationHolder : animationList) {
			if(animationHolder.getTime() > duration) {
				duration = animationHolder.getTime();
			}
			animationHolder.start(force);
		}

		for(AnimationHolder animationHolder : flipAnimationList) {
			if(animationHolder.getTime() > duration) {
				duration = animationHolder.getTime();
			}
			animationHolder.start(force);
		}

		// Run when done block
		if(block != null) {
			// With nothing animated block runs at once; otherwise 100 ms after the longest
			// animation.
			if(duration == 0) {
				block.run();
			}
			else {
				postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						block.run();
					}
				}, 100 + duration);
			}
		}
	}
	
	/**
	 * Deals the game: input is off until every tableau card has landed, stock views are set on the
	 * stock spot, and each tableau card is scheduled to leave the stock after a running-maximum
	 * delay of 0.1 s per row.
	 */
	public void startAnimation()
	{
		// Re-enabled by the last landing callback below.
		this.setEnabled(false);
		startAnimationSound();

		// Place stock cards
		for(Card c : game.stock) {
			// Every stock card is expected to have a view from setGame; there is no null check.
			final CardView cv = cards.get(c);
			cv.updateFrame(MARGIN, MARGIN, (int)w, (int)h);

			cv.baseFrame.left = MARGIN;
			cv.baseFrame.top = MARGIN;
			cv.baseFrame.right = w;
			cv.baseFrame.bottom = h;

			if(PreferencesManager.getIsLeftHanded()) {
				this.updateFrameToLeftHand(cv, this.contentView);
			}

			cv.placeHolderFrame = new RectF(cv.baseFrame);
		}

		// Counts every tableau card; each landing decrements it.
		_startAnimationToDo = 0;
		for(int i = 0; i < this.backTableau.size(); ++i) {
			_startAnimationToDo += game.tableau.get(i).size();
		}

		// delay is never reset between columns, so it only grows: with columns of 1, 2 and 3 cards
		// the delays are 0; 0 and 0.1; 0.1, 0.1 and 0.2 seconds.
		float delay = 0;

		// Place tableau cards
		for(int i = 0; i < this.backTableau.size(); ++i) {

			CardView back = this.backTableau.get(i);
			float tableauX = back.baseFrame.left;

			// The column is copied so later changes to the game's list do not alter what the
			// callbacks compare against.
			ArrayList<Card> tab = (ArrayList<Card>) game.tableau.get(i).clone();

			for(int j = 0; j < tab.size(); ++j) {

				Card card = tab.get(j);

				final float tableauY = back.baseFrame.top + h * (j * Constants.TABLEAUS_CARD_SPACING);

				// Row j wants 0.1 * j seconds, but the running maximum keeps a later column from
				// leaving before an earlier one.
				float d = .1f * j;
				delay = Math.max(delay, d);

				this.postDelayed(new Runnable()
				{
					float x, y;
					Card c;
					ArrayList<Card> column;
					int columnIndex;

					// Copies this card's position, column and index into the runnable, then
					// returns it so it can be posted in the same expression.
					public Runnable init(float x, float y, Card c, ArrayList<Card> column, int columnIndex)
					{
						this.x = x;
						this.y = y;
						this.c = c;
						this.column = column;
						this.columnIndex = columnIndex;

						return this;
					}

					@Override
					public void run()
					{
						// setGame made views for the stock only; a tableau card gets its view as it is
						// dealt, from the stock's place.
						final CardView cv = addCardViewToSubView(c);

						RectF rect = new RectF(x, y, w, h);
						cv.placeHolderFrame = new RectF(rect);

						cv.bringToFront();
						Runnable landed = new Runnable()
						{
							@Override
							public void run()
							{
								// _startAnimationToDo counts every tableau card. Input is
								// re-enabled, and the game told it started, only once all of
								// them have landed.
								--_startAnimationToDo;

								// When a column's first card lands, all views are raised in
								// creation order, which LinkedHashMap keeps.
								if(c.equals(column.get(0))) {
									for(CardView cCard : cards.values()) {
										cCard.bringToFront();
									}
								}

								cv.bringToFront();

								if(_startAnimationToDo == 0) {
									setEnabled(true);
									if(game.delegate != null) {
										game.delegate.gameStarted();
									}
								}
								else {
									// When a column's last card lands: if it is the last column, a
									// card is drawn from the stock 100 ms later; otherwise the
									// column is restacked and game.tableauToDraw is set to the
									// next column index.
									if (c.equals(column.get(column.size() - 1))) {
										if (columnIndex == backTableau.size() - 1) {
											postDelayed(new Runnable() {
												@Override
												public void run() {
													drawCard();
												}
											}, 100);
										}
										else {

											for (int i = 0; i < column.size(); ++i) {
												Card card = column.get(i);

												final CardView cv = cards.get(card);
												if (cv != null) {
													cv.bringToFront();
												}
											}

											// Set only when more cards are pending, since this
											// branch is skipped once the count reaches zero.
											game.tableauToDraw = columnIndex + 1;
										}
									}
								}
							}
						};

						// Only the column's last card is dealt face up; the others move face down.
						// flipTo and unFlipTo mark the card as animating, so the start must be forced
						// (true) or it is refused.
						long duration = (long) (Constants.CARD_FLIP_DURATION * 1000);
						cv.startAnimation(c.equals(column.get(column.size() - 1))
								? cv.flipTo(duration, rect.left, rect.top, rect.right, rect.bottom, landed)
								: cv.unFlipTo(duration, rect.left, rect.top, rect.right, rect.bottom, landed), true);
					}
				}.init(tableauX, tableauY, card, tab, i), (long)(delay * 1000));
			}
		}
	}
	
	/**
	 * Draw entry points; each is synchronized and ends in the three-argument overload.
	 */
	public synchronized long drawCard()
	{
		return drawCardWithAuto(false);
	}
	
	public synchronized long drawCardWithAuto(boolean autoComplete)
	{
		return drawCardWithAuto(autoComplete, true, null);
	}
	
	public synchronized long drawCardWithAuto(boolean autoComplete, boolean soundDrawCard)
	{
		return drawCardWithAuto(autoComplete, soundDrawCard, null);
	}
	
	/**
	 * Deals from the stock to the waste if possible; otherwise, if the waste can go back, returns
	 * it to the stock face down and calls itself again once that animation ends. Returns the
	 * animation time, or 0 if nothing happened.
	 */
	public synchronized long drawCardWithAuto(final boolean autoComplete, final boolean sound, final Runnable block)
	{
		long animationTime = 0;
		// Auto-complete halves every duration: if CARD_FLIP_DURATION were 0.4 s, a deal moves in
		// 200 ms, or 100 ms during auto-complete.
		float animationCutOff = autoComplete ? 2 : 1;
		
		// The game changes its lists first and returns the dealt cards, which are then animated to
		// the waste.
		if(game.canDealCard()) {
			Log.e("Draw", "-----------------");
			Log.e("Draw", "Draw card");
			animationTime = (long)(Constants.CARD_FLIP_DURATION / (2 * animationCutOff) * 1000);
			
			ArrayList<Card> cards = game.didDealCard();
			
			// Outside auto-complete the turn uses the full flip duration, even though the move is
			// shorter.
			sendCardsToWaste(cards, animationTime,
					autoComplete ? animationTime : (long)(Constants.CARD_FLIP_DURATION * 1000),
					block);
			
			if(sound) {
                MediaUtils.play(MediaUtils.SoundType.CARD_DROP);
			}
		}
		else if(game.canMoveWaste()) {
			// Returning the waste takes twice as long as a deal: 400 ms, or 200 ms during
			// auto-complete, with the same example value.
			animationTime = (long)(Constants.CARD_FLIP_DURATION / animationCutOff * 1000);
			game.didUnDealCards();
			
			// Reversed so the last waste card goes back first and ends up under the others.
			ArrayList<Card> invertedArray = (ArrayList<Card>)game.waste.clone();
			Collections.reverse(invertedArray);
			
			final long autoTime = autoComplete ? animationTime : (long)(Constants.CARD_FLIP_DURATION * 1000);

			this.sendCardsToStock(invertedArray, animationTime, autoTime, block);
			
			// Runs after the return animation, so the next card is dealt from the refilled stock.
			this.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					drawCardWithAuto(autoComplete, sound, block);
				}
			}, animationTime);
		}
		
		// finishAutoComplete waits this long before its next step.
		return animationTime;
	}
	
	/**
	 * Pops the last history entry and reverses it with an animation. Returns false when disabled
	 * or when no history is left, and true once a non-empty entry is handled, even if its movement
	 * has no case.
	 */
	public synchronized boolean undo()
	{
		boolean undone = false;
		
		// Disabled means an animation or drag is in progress, so undo does nothing.
		if(!isEnabled()) {
			return undone;
		}

		if(game.histories.size() != 0) {
			Log.e("Undo", "Start");
			this._availableMoves = null;
			History h = game.histories.get(game.histories.size() - 1);
			game.histories.remove(h);
			
			// An entry with no cards is dropped and the next one undone instead.
			if(h.cards.size() == 0) {
				Log.e("Undo", "Error");
				undone = undo();
			}
			else {
				switch(h.movement) {
				case STOCK_TO_WASTE:
					undoStockToWaste(h);
					break;
					
				case WASTE_TO_FOUNDATION:
				case WASTE_TO_TABLEAU:
					undoWasteTo(h);
					Log.e("Undo", "undoWasteTo");
					break;
					
				case TABLEAU_TO_FOUNDATION:
				case TABLEAU_TO_TABLEAU:
					undoTableauTo(h);
					Log.e("Undo", "undoTableauTo");
					break;
					
				case FOUNDATION_TO_TABLEAU:
					undoFoundationToTableau(h);
					Log.e("Undo", "undoFoundationToTableau");
					break;

				default:
					break;
				}

				// Set after the switch, so an entry whose movement matches no case still counts as
				// undone.
				undone = true;
			}
		}
		
		return undone;
	}

	/**
	 * If the stock's first card is the entry's first card, the whole stock is dealt back to the
	 * waste through sendCardsToWaste(null); otherwise the game hands back the dealt cards, which
	 * return to the stock in reverse.
	 */
	private synchronized void undoStockToWaste(History h)
	{
		// The stock size check guards stock.get(0).
		if(game.stock.size() > 0 && h.cards.get(0).equals(game.stock.get(0))) {
			Log.e("Undo", "Stock to waste 1");
			this.sendCardsToWaste(null, (long)(Constants.CARD_FLIP_DURATION/2 * 1000), (long) (Constants.CARD_FLIP_DURATION * 1000), null);
            MediaUtils.play(MediaUtils.SoundType.CARD_DROP);
		}
		else {
			Log.e("Undo", "Stock to waste 2");
			// The game returns the entry's card count; reversing makes the last dealt card go back
			// first.
			ArrayList<Card> cards = game.didUndoDealCard(h.cards.size());
			Collections.reverse(cards);
			
			this.sendCardsToStock(cards, (long) (Constants.CARD_FLIP_DURATION * 1000), (long) (Constants.CARD_FLIP_DURATION * 1000), null);
		}
	}
	
	/**
	 * Sends the card back to the waste and, when it came off a tableau, reflows that column.
	 */
	private void undoWasteTo(History h)
	{
		Card card = h.cards.get(0);
		// The column must be found before the model undo, since afterwards the card is back in the
		// waste; it stays -1 for a foundation move.
		int i = -1;
		if(h.movement == HistoryMovement.WASTE_TO_TABLEAU) {
			i = game.cardTableau(card);
		}
				
		game.didUndoToWaste(card);
		ArrayList<Card> temp = new ArrayList<>();
		temp.add(card);

		this.sendCardsToWaste(temp, 200, (long)(Constants.CARD_FLIP_DURATION * 1000), null);
		
		// Recomputes spacing for the column the card left, now that it is shorter.
		if(h.movement == HistoryMovement.WASTE_TO_TABLEAU) {
			checkTableauxSpacing(i, 0);
		}
	}
	
	/**
	 * The card's current column is found before the model moves it back to its foundation;
	 * sendCardToFoundation then reflows that column.
	 */
	private void undoFoundationToTableau(History h)
	{
		Card card = h.cards.get(0);
		int tableau = game.cardTableau(card);
		
		game.didUndoCardToFoundation(card);
		this.sendCardToFoundation(card, tableau, 200, false, null);
	}
	
	/**
	 * If the undone move had turned the card above face up, the source column's current top card
	 * is marked to turn down again; the spacing pass in sendCardsToTableau does the unflip.
	 */
	private void undoTableauTo(History h)
	{
		// The model has not changed yet, so the column's last card is the one that was exposed.
		if(h.didFlipAbove) {
			cards.get(game.tableau.get(h.tableau).get(game.tableau.get(h.tableau).size() - 1)).markedToUnFlip = true;
		}

		// For a tableau-to-tableau move, the column the cards sit in now is reflowed after they
		// leave it.
		int i = -1;
		if(h.movement == HistoryMovement.TABLEAU_TO_TABLEAU) {
			if(h.cards.size() > 0) {
				i = game.cardTableau(h.cards.get(0));
			}
		}
		game.didUndoCardsToTableau(h.cards, h.tableau);
		this.sendCardsToTableau(h.cards, h.tableau, i, 200, false, null);
		
	}
	
	/**
	 * Hit test: returns the selectable view under the point with the greatest y among those found,
	 * so in a fanned column the lowest visible card under the finger wins.
	 */
	private View loopViews(ViewGroup parent, PointF clickedPoint)
	{
		View selectedView = null;
		int childCount = parent.getChildCount();

		for(int i = 0; i < childCount; ++i) {
			final View v = parent.getChildAt(i);

			PointF testPoint = clickedPoint;

			// clickedPoint is relative to contentView, so for the two layers it is shifted by
			// contentView's position to compare in parent coordinates; both layers share that
			// position.
			if(v.equals(this.backView) || v.equals(this.contentView)) {
				testPoint = new PointF(clickedPoint.x + this.contentView.getX(), clickedPoint.y + this.contentView.getY());
			}

			if(!Utils.isPointInsideViewSameParent(testPoint, v)) {
				continue;
			}

			if(v instanceof ViewGroup) {
				View result = loopViews((ViewGroup)v, clickedPoint);

				// A later candidate replaces the current one when its y is equal or greater, so
				// with equal y the child drawn later wins.
				if(result != null && (selectedView == null || (!selectedView.equals(result) && selectedView.getY() <= result.getY())) && (!(result instanceof CardView) || isCardViewOnTopOrFlipped((CardView)result))) {
					selectedView = result;
				}
			}
			else if(selectedView == null || (!selectedView.equals(v) && selectedView.getY() <= v.getY())) {
				if(!(v instanceof CardView) || isCardViewOnTopOrFlipped((CardView)v)) {
					selectedView = v;
				}
			}
		}

		return selectedView;
	}
	
	/**
	 * A card can be picked if it is the top of its foundation, face up and not on the waste, the
	 * top of the waste, or the last card of its column. Placeholders, empty views and stock cards
	 * cannot.
	 */
	private boolean isCardViewOnTopOrFlipped(CardView cardView)
	{
		// Placeholders hold no card.
		if(cardView.isPlaceHolder || cardView.getCard() == null) {
			return false;
		}
		
		Card card = cardView.getCard();
		
		boolean isOnWaste = game.waste.contains(cardView.getCard());
		int i;

		// On foundation
		for(i = 0; i < game.foundation.size(); ++i) {
			if(game.foundation.get(i).contains(cardView.getCard())) {
				return game.foundation.get(i).get(game.foundation.get(i).size() - 1).equals(cardView.getCard());
			}
		}
		
		// Any face-up card outside the waste and foundations can be picked, so a drag may start
		// from the middle of a fan.
		if(card.isFlipped && !isOnWaste) {
			return true;
		}
		
		// On waste
		if(isOnWaste) {
			// Only the top waste card can be picked.
			return game.waste.get(game.waste.size() - 1).equals(cardView.getCard());
		}

		// On foundation
		for(i = 0; i < game.foundation.size(); ++i) {
			if(game.foundation.get(i).contains(cardView.getCard())) {
				return game.foundation.get(i).get(game.foundation.get(i).size() - 1).equals(cardView.getCard());
			}
		}
		
		// On tableau
		for(i = 0; i < game.tableau.size(); ++i) {
			// Only a face-down card that is last in its column is still selectable here.
			if(game.tableau.get(i).contains(cardView.getCard())) {
				return game.tableau.get(i).get(game.tableau.get(i).size() - 1).equals(cardView.getCard());
			}
		}

		return false;
	}
	
	/**
	 * Tracks one pointer and hands its down, move and up events to the touch handlers, in
	 * contentView coordinates.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// A disabled view consumes every touch so nothing reaches lower views while animations
		// run.
		if(!this.isEnabled()) {
			return true;
		}
		
		boolean result = false;
		
		int index = event.getActionIndex();
		int maskedAction = event.getActionMasked();
		int pointerId = event.getPointerId(index);
		
		// Converted with contentView's baseFrame, the target position, which matches the drawn
		// position when no centring animation is running.
		PointF clickedPoint = new PointF(event.getX(index) - this.contentView.baseFrame.left, event.getY(index) - this.contentView.baseFrame.top);
		
		switch (maskedAction) {
	    	case MotionEvent.ACTION_DOWN: {
	        	// ACTION_POINTER_DOWN is not handled, so only the first finger starts a gesture.
	        	if(_currentPointerId == -1) {
	        		_currentPointerId = pointerId;
	        	}
	        	else if(_currentPointerId != pointerId) {
	        		break;
	        	}
	        		
	        	result = touchesBegan(clickedPoint);
	        	
	        	// -1 pauses the automatic hint while a finger is down; lifting it sets the timer
	        	// to the current game time.
	        	game.autoHintTimer = -1;
	            break;
	        }

	        case MotionEvent.ACTION_MOVE: {
	        	if(_currentPointerId == pointerId) {
	        		if(_currentPointerId == -1) {
	            		break;
	            	}
	        		
	        		result = touchesMoved(clickedPoint);
	        	
	        		game.autoHintTimer = -1;
	        	}
	        	break;
	        }

	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_POINTER_UP:
	        case MotionEvent.ACTION_CANCEL: {
	        	if(_currentPointerId == pointerId) {
	        		if(_currentPointerId == -1) {
	            		break;
	            	}
	        		
	        		result = touchesEnded(clickedPoint);
	        	
		        	// POINTER_UP and CANCEL for the tracked finger end the gesture like UP.
		        	game.autoHintTimer = game.getGameTime();
		        	_currentPointerId = -1;
	        	}
	            break;
	        }
		}
		
		return result;
	}
	
	/**
	 * Marks a stock tap, or picks the cards to drag: the top waste card or a foundation card
	 * alone, otherwise the fan from the touched card down. Returns true even when nothing is hit,
	 * and false on an exception.
	 */
	private synchronized boolean touchesBegan(PointF clickedPoint)
	{
		try {
			// The stock placeholder is tested before any card, so a touch there is a stock tap
			// whatever lies above it.
			if (Utils.isPointInsideViewSameParent(clickedPoint, backStock)) {
				touchedStock = true;
				return true;
			}
			
			View clickedView = loopViews(this, clickedPoint);
			
			// Cards still animating, snapping back or shaking cannot be picked, and no new pick
			// starts while one is held.
			if(clickedView instanceof CardView && dragViews == null && !((CardView)clickedView).isAnimatingTouch && clickedView.getAnimation() == null) {
				CardView cardView = (CardView)clickedView;
	
				// A face-down card starts no drag, but its time and point are still recorded
				// below.
				if (cardView.getCard().isFlipped) {
	
					_didDrag = false;
					dragViews = new ArrayList<>();
					
					// tempFrame keeps the start frame; touchesEnded checks whether the card's
					// centre has left it.
					if((game.waste.size() > 0 && game.waste.get(game.waste.size() - 1).equals(cardView.getCard())) || game.isCardInFoundation(cardView.getCard())) {
						cardView.tempFrame = new RectF(cardView.getX(), cardView.getY(), cardView.getWidth(), cardView.getHeight());
						dragViews.add(cardView);

						cardView.clearAnimation();
						cardView.bringToFront();
						cardView.invalidate();
					}
					else {
						// The game returns the cards from this one down its column, and all of
						// them are dragged together.
						List<Card> temp = game.fanBeginningWithCard(cardView.getCard());
						if(temp != null) {
							for(Card c : temp) {
								CardView v = cards.get(c);
								if(v != null) {
									v.tempFrame = new RectF(v.getX(), v.getY(), v.getWidth(), v.getHeight());
									dragViews.add(v);
									v.bringToFront();
									v.clearAnimation();
								}
							}
						}
					}
				}
			
				// Start time and point for the tap or drag test in touchesEnded and didMove.
				_clickStart = System.currentTimeMillis();
				_clickedPoint = clickedPoint;
			}
		} catch(Exception ex) {
			ex.printStackTrace();

			return false;
		}
			
		return true;
	}
	
	/**
	 * Once the finger has moved 10 pixels, the first picked card is centred on it and the rest
	 * hang below at TABLEAUS_CARD_SPACING card heights each.
	 */
	private synchronized boolean touchesMoved(PointF clickedPoint)
	{
		try {
			if(dragViews != null && dragViews.size() > 0 && didMove(clickedPoint)) {
				_didDrag = true;

				CardView firstObject = dragViews.get(0);
				// right and bottom hold the card width and height, so frame.bottom below is a
				// height.
				RectF frame = new RectF(clickedPoint.x - firstObject.getWidth()/2f, clickedPoint.y - firstObject.getHeight()/2f, firstObject.getWidth(), firstObject.getHeight());

				for(int j = 0; j < dragViews.size(); ++j) {

					// The full spacing is used while dragging, even for cards from a compressed
					// column.
					float tableauY = frame.top + (frame.bottom * (j * Constants.TABLEAUS_CARD_SPACING));

					CardView cv = dragViews.get(j);
					cv.updateFrame(frame.left, tableauY, (int)w, (int)h);
				}
				_clickedPoint = clickedPoint;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * True once dragging has started; before that, true when the point is 10 pixels or more from
	 * the touch-down point on either axis.
	 */
	private boolean didMove(PointF point)
	{
		return _didDrag || (_clickedPoint != null &&
				(Math.abs(_clickedPoint.x - point.x) >= 10 || Math.abs(_clickedPoint.y - point.y) >= 10));
	}
	
	/**
	 * A stock tap draws a card; a real drag tries to drop on a column, then on a foundation, and
	 * otherwise snaps back; a tap, or a short flick, auto-moves the cards or shakes them. Always
	 * returns false.
	 */
	private synchronized boolean  touchesEnded(PointF clickedPoint)
	{
		CardView firstView = (dragViews != null && dragViews.size() > 0) ? dragViews.get(0) : null;
		float timeSinceStart = System.currentTimeMillis() - _clickStart;

		if(touchedStock) {
			touchedStock = false;
			if(Utils.isPointInsideViewSameParent(clickedPoint, backStock)) {
				if(this.isEnabled()) {
					this.drawCard();
				}

				_availableMoves = null;
			}
		}
		else {
			// A drag counts as a drop if it lasted 300 ms or more, or if the first card's centre
			// left its start frame. A 200 ms flick that leaves the centre inside tempFrame is
			// handled as a tap.
			if (_didDrag && (firstView == null || !(timeSinceStart < 300) || !Utils.isPointInsideRect(new PointF(firstView.getX() + firstView.getWidth() / 2f, firstView.getY() + firstView.getHeight() / 2f), firstView.tempFrame))) {
				// A drag with no picked cards only re-enables input and restarts the hint timer.
				if (firstView == null) {
					this.setEnabled(true);
					dragViews = null;
					game.autoHintTimer = game.getGameTime();
				} else {
					// The drop sound plays before the game is asked whether the drop is allowed.
					MediaUtils.play(MediaUtils.SoundType.CARD_DROP);

					if (dragViews != null) {
						boolean cardMoved = false;

						// get cards
						ArrayList<Card> cards = new ArrayList<>();
						for (CardView v : dragViews) {
							cards.add(v.getCard());
						}

						// find if can drop
						// Tableau
						for (int i = 0; i < game.tableau.size(); ++i) {
							// The column is copied so reading its top card is not affected by
							// changes the drop makes.
							ArrayList<Card> tableauTemp = (ArrayList<Card>) game.tableau.get(i).clone();
							Card card = tableauTemp.size() == 0 ? null : tableauTemp.get(tableauTemp.size() - 1);
							CardView cardView = card == null ? null : this.cards.get(card);

							// The column the cards came from is not a drop target.
							if (cards.size() > 0) {
								// Skip this tableau
								if (i == game.cardTableau(cards.get(0))) {
									continue;
								}
							}

							CardView backCardView = backTableau.get(i);
							CardView tempRectCardView = null;
							if (cardView == null) {
								tempRectCardView = backCardView;
							} else {
								tempRectCardView = cardView;
							}

							// Drop zone from the column placeholder's top-left to the top card's
							// right edge, reaching one card height below the top card; as
							// elsewhere, right and bottom hold width and height. With the column
							// at y 185 and the top card at y 325, height 140, the zone is 420
							// high.
							RectF frame = new RectF(backCardView.getX(), backCardView.getY(), tempRectCardView.getWidth() + tempRectCardView.getX() - backCardView.getX(),
									2 * tempRectCardView.getHeight() + tempRectCardView.getY() - backCardView.getY());
							// The finger position is tested, not the dragged cards.
							if (Utils.isPointInsideRect(clickedPoint, frame)) {
								// drop card onto tableau
								if (game.canDropCards(cards, i)) {
									// The game moves the cards and calls back
									// didDropCardsOnTableau; its runnable re-enables input when
									// the animation ends.
									if (game.didDropCards(cards, i, 200, 200, game.waste.contains(cards.get(0)), new Runnable() {
										@Override
										public void run() {
											setEnabled(true);
										}
									})) {
										this._availableMoves = null;
										cardMoved = true;
									}
								}

								// The first column whose zone holds the point ends the search,
								// even when the drop is refused.
								break;
							}
						}

						// check foundations
						if (!cardMoved) {
							// cant drop multiple onto foundation
							if (dragViews.size() == 1) {
								// Any foundation placeholder under the finger is accepted; only
								// the card is passed to the game, and sendCardToFoundation places
								// cards by suit.
								for (int i = 0; i < backFoundation.size(); ++i) {
									CardView cardView = backFoundation.get(i);

									if (cardView != null && Utils.isPointInsideViewSameParent(clickedPoint, cardView)) {
										if (game.canDropCardOnFoundation(dragViews.get(0).getCard())) {
											this._availableMoves = null;
											game.didDropCardOnFoundation(dragViews.get(0).getCard(), 200, 200, game.waste.contains(dragViews.get(0).getCard()), new Runnable() {
												@Override
												public void run() {
													setEnabled(true);
												}
											});
											cardMoved = true;
											break;
										}
									}
								}
							}
						}

						// the cards moved; otherwise animate them back to their places
						if (cardMoved) {
							// Input stays off until the game's runnable re-enables it after the
							// move.
							this.setEnabled(false);
							this.dragViews = null;
						}
						else {
							if (dragViews != null && dragViews.size() > 0) {
								this.setEnabled(false);
								// Each card slides back to its placeHolderFrame over 200 ms; the
								// last one to finish clears dragViews and re-enables input.
								this._dragAnimationToDo = dragViews.size();

								for (final CardView v : dragViews) {

									v.isAnimatingTouch = true;
									MoveCardViewAnimation animation = new MoveCardViewAnimation(v, v.placeHolderFrame.left, v.placeHolderFrame.top, v.placeHolderFrame.right, v.placeHolderFrame.bottom, 200, new Runnable() {
										@Override
										public void run() {
											v.isAnimatingTouch = false;
											--_dragAnimationToDo;

											if (_dragAnimationToDo == 0) {
												dragViews = null;
												setEnabled(true);
											}
										}
									});

									v.startAnimation(animation);
								}
							}
						}

						// Cleared at once; the snap-back callbacks keep their own view references.
						dragViews = null;
					}
				}
			}
			else {
				// Tap path: the picked cards are offered to the game's auto-move; if it has no
				// move, they shake.
				if(dragViews != null) {
					// do automove
					ArrayList<Card> cards = new ArrayList<>();
					for(CardView v : dragViews) {
						cards.add(v.getCard());
						v.bringToFront();
					}

					// Disabled before the auto-move, whose runnable re-enables input when done.
					this.setEnabled(false);

					// canAutoMove success
					if(game.doAutoMoveForCards(cards, 200, 200, new Runnable() {
						@Override
						public void run()
						{
							GameView.this.setEnabled(true);
						}
					})) {
						this.dragViews = null;
						this._availableMoves = null;

						MediaUtils.play(MediaUtils.SoundType.CARD_DROP);
					}
					else {
						// Input comes back before the shake, so the cards can be touched again
						// while they shake.
						this.setEnabled(true);
						final ArrayList<CardView> tempAnimation = (ArrayList<CardView>)(dragViews.clone());
						final HashMap<ShakeXAnimation, CardView> animations = new HashMap<>();

						DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
						// Four pixels at 160 dpi, scaled by the screen's x dpi: 320 xdpi gives 8
						// pixels.
						float distanceX = Math.round(4 * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

						for (final CardView cv : tempAnimation) {
							if(cv.getAnimation() != null) {
								Log.e("Shake", "HasAnimation: " + cv.getAnimation().toString());
							}

							// Each card is put on its slot first, so the shake starts from where
							// it belongs.
							cv.updateFrame(cv.placeHolderFrame.left, cv.placeHolderFrame.top, (int)cv.placeHolderFrame.right, (int)cv.placeHolderFrame.bottom);
							cv.isAnimatingTouch = true;
							// isAnimatingTouch keeps touchesBegan from picking the card until the
							// shake ends.
							ShakeXAnimation animation = new ShakeXAnimation(cv).setDuration(200).setInterpolator(new LinearInterpolator()).setNumOfShakes(1).setShakeDistance(distanceX);
							animation.setListener(new pt.wm.classicsolitaire.views.animation.custom.animation.AnimationListener() {
								@Override
								public void onAnimationEnd(AnimationCustom animation) {
									cv.isAnimatingTouch = false;
								}
							});
							animations.put(animation, cv);

							animation.animate();

						}
						MediaUtils.play(MediaUtils.SoundType.CARD_WRONG);

						// After 600 ms every shake is cancelled and each card's x is reset to its
						// slot, so a shake that never ends cannot leave a card off its place.
						postDelayed(new Runnable() {
							@Override
							public void run() {

								Set<ShakeXAnimation> animationSet = animations.keySet();

								for (ShakeXAnimation animation : animationSet) {
									animation.cancel();
									CardView cv = animations.get(animation);

									// Only x is restored, since the shake only moves cards
									// sideways.
									cv.updateFrame(cv.placeHolderFrame.left);
									cv.isAnimatingTouch = false;
								}
							}
						}, 600);
					}

					this.dragViews = null;
				}
			}
		}
		
		return false;
	}
	
	public void autoMove()
	{
		autoMove(false, false);
	}
	
	/**
	 * Asks the game for one automatic move, and while it finds one, asks again every 100 ms. When
	 * none is left and this call came from auto-complete after at least one move, finishes
	 * auto-completion once it is possible; otherwise re-enables input.
	 */
	public void autoMove(final boolean autoComplete, final boolean didMove)
	{
		this.setEnabled(false);
		
		// The runnable re-enables input after each move's animation; input is also off during the
		// 100 ms gap, as each call disables it first.
		if(game.doAutoMove(200, 200, new Runnable() {
			@Override
			public void run()
			{
				setEnabled(true);
			}
		})) {
            MediaUtils.play(MediaUtils.SoundType.CARD_DROP);
			
			this._availableMoves = null;
			dragViews = null;
			
			// The repeat passes didMove true, so auto-complete knows at least one move was made.
			this.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					autoMove(autoComplete, true);
				}
			}, 100);
		}
		else {
			// didMove is false on the first call, so an auto-complete request that finds no move
			// ends here.
			if(autoComplete && didMove && this.canAutoComplete()) {
				this.finishAutoComplete();
			}
			else {
				this.setEnabled(true);
			}
		}
	}
	
	/**
	 * Works only when input is enabled: finishes at once if every tableau card is face up (and, in
	 * three-card draw, stock and waste are empty); otherwise runs auto-moves first.
	 */
	public void autoComplete()
	{
		if(this.isEnabled()) {
			if(this.canAutoComplete()) {
				this.finishAutoComplete();
			}
			else {
				this.autoMove(true, false);
			}
		}
	}

	/**
	 * Loop that plays out the rest of the game: an automatic move, or failing that a draw or waste
	 * return, then again after that animation plus 100 ms, until neither is possible.
	 */
	private void finishAutoComplete()
	{
		this.setEnabled(false);
		long recallDelay = -1;

		// Moves use 100 ms here instead of 200, so auto-complete runs faster than single
		// auto-moves.
		if(game.doAutoMove(100, 100, new Runnable() {
			@Override
			public void run()
			{
				setEnabled(true);
			}
		})) {
			dragViews = null;
            MediaUtils.play(MediaUtils.SoundType.CARD_DROP);
			
			recallDelay = 100;
		}
		else if(game.waste.size() > 0 || game.stock.size() > 0){
			// drawCardWithAuto returns its animation time, so the next step waits for the draw to
			// finish.
			recallDelay = this.drawCardWithAuto(true) + 100;
		}

		// recallDelay stays -1 only when no move was made and both stock and waste are empty.
		if(recallDelay > 0) {
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					finishAutoComplete();
				}
			}, recallDelay);
		}
		else {
			this.setEnabled(true);
		}
	}

	/**
	 * Every tableau card must be face up. In three-card draw the stock and waste must also be
	 * empty; in one-card draw they may still hold cards, which finishAutoComplete draws one at a
	 * time.
	 */
	public boolean canAutoComplete() {
		for(ArrayList<Card> cards : game.tableau) {
			for(Card card : cards) {
				if(!card.isFlipped) {
					return false;
				}
			}
		}
		
		// A list is empty when its size is 0, so <= 0 is the same as == 0.
		return !PreferencesManager.getIsThreeCardDraw() || (game.waste.size() <= 0 && game.stock.size() <= 0);
	}
	
	/**
	 * Shows one hint. The list is computed when the cache is null, and repeated calls cycle
	 * through it. With no moves, the top stock card slides toward the waste and back, or the waste
	 * flips down to the stock and back up; with nothing left in stock and waste, nothing is shown.
	 */
	public void performHint(boolean isAuto)
	{
		// A null cache also resets the counter, so a fresh list starts at its first move.
		if(_availableMoves == null) {
			this._availableMovesCounter = 0;
			_availableMoves = game.availableMoves();
		}
		
		// Automatic hints stop once every move has been shown. With no moves, the first automatic
		// hint raises the counter to 1, and 1 >= 0 then blocks the next ones until the list is
		// recomputed.
		if(_availableMovesCounter >= _availableMoves.size() && isAuto && _availableMovesCounter != 0) {
			return;
		}

		// With neither moves nor cards to draw, no hint is shown and the counter stays put.
		if(_availableMoves.size() == 0) {
			if(game.waste.size() == 0 && game.stock.size() == 0) {
				return;
			}

			// no move available: hint at drawing from the stock, or at turning the waste back over
			Card c = null;
			Card destinationCard = null;

			// The first stock card is the one animated; it is not dealt.
			if(game.stock.size() > 0) {
				c = game.stock.get(0);
			}

			if(game.waste.size() > 0) {
				destinationCard = game.waste.get(game.waste.size() - 1);
			}

			if(c != null) {
				final CardView movingCardView = cards.get(c);
				RectF destinationFrame;

				// The destination is the top waste card's frame, or the empty waste spot beside
				// the stock.
				if(destinationCard != null) {
					CardView temp = cards.get(destinationCard);
					destinationFrame = new RectF(temp.getX(), temp.getY(), temp.getWidth(), temp.getHeight());
				}
				else {
					// Empty waste spot: one card width plus a gap right of the stock.
					destinationFrame = new RectF(MARGIN + w + BUFFER, movingCardView.getY(),
												movingCardView.getWidth(), movingCardView.getHeight());

					if(PreferencesManager.getIsLeftHanded()) {
						// contentView is the table's width, so this mirrors the spot like
						// updateFrameToLeftHand: for width 732, left 112 and card width 100 it
						// gives 520.
						destinationFrame.left = this.contentView.getWidth() - destinationFrame.left - destinationFrame.right;
					}
				}

				movingCardView.tempFrame = new RectF(movingCardView.getX(), movingCardView.getY(), movingCardView.getWidth(), movingCardView.getHeight());
				movingCardView.bringToFront();

				// MoveCardViewAnimation writes its target into baseFrame, and the return trip
				// writes tempFrame back, so baseFrame ends where the card started.
				MoveCardViewAnimation animation = new MoveCardViewAnimation(movingCardView, destinationFrame.left, destinationFrame.top, destinationFrame.right, destinationFrame.bottom, 500, new Runnable() {
					@Override
					public void run() {
						MoveCardViewAnimation animation = new MoveCardViewAnimation(movingCardView, movingCardView.tempFrame.left, movingCardView.tempFrame.top, movingCardView.tempFrame.right, movingCardView.tempFrame.bottom, 400, null);
						animation.setStartOffset(100);
						movingCardView.startAnimation(animation);
					}
				});
				movingCardView.startAnimation(animation);
			}
			else {
				// With an empty stock, each waste card turns down toward the stock, then turns
				// back up to its saved frame in half the flip time.
				for (int i = 0; i < game.waste.size(); ++i) {
					final Card card = game.waste.get(i);
					final CardView cardView = cards.get(card);

					cardView.tempFrame = new RectF(cardView.getX(), cardView.getY(), cardView.getWidth(), cardView.getHeight());

					// CardViewRunnable carries the view so the end callback can reach it.
					Animation animation = cardView.unFlipTo((long) (Constants.CARD_FLIP_DURATION * 1000), backStock.getX(), backStock.getY(), backStock.getWidth(), backStock.getHeight(), new CardViewRunnable(cardView) {
						@Override
						public void run() {
							Animation animation = this.cardView.flipTo((long) (Constants.CARD_FLIP_DURATION / 2 * 1000), (long) (Constants.CARD_FLIP_DURATION / 2 * 1000), this.cardView.tempFrame.left, this.cardView.tempFrame.top, this.cardView.tempFrame.right, this.cardView.tempFrame.bottom, null);
							this.cardView.startAnimation(animation, true);
						}
					});

					cardView.startAnimation(animation, true);
				}
			}

			MediaUtils.play(MediaUtils.SoundType.HINT);

			// Counted like a real move, so the automatic-hint limit above applies.
			++_availableMovesCounter;
			return;
		}

		// Cycles through the list: with 3 moves, the fifth hint (counter 4) shows move 1.
		Hint hint = _availableMoves.get((int)(_availableMovesCounter % _availableMoves.size()));
		
		switch(hint.movement) {
		case WASTE_TO_FOUNDATION:
		case TABLEAU_TO_FOUNDATION:
			doHintToFoundation(hint);
			break;
			
		case WASTE_TO_TABLEAU:
		case TABLEAU_TO_TABLEAU:
			doHintToTableau(hint);
			break;
			
		default:
			break;
		}

		MediaUtils.play(MediaUtils.SoundType.HINT);
		++_availableMovesCounter;
	}
	
	/**
	 * The card slides to its suit's foundation placeholder over 500 ms, then back to its saved
	 * frame over 400 ms after 100 ms.
	 */
	private void doHintToFoundation(Hint hint)
	{
		Card movingCard = hint.cards.get(0);
		
		// The suit's value is used as the foundation index.
		CardView destinationCardView = backFoundation.get(movingCard.suit.getValue());
		final CardView movingCardView = cards.get(movingCard);

		movingCardView.tempFrame = new RectF(movingCardView.getX(), movingCardView.getY(), movingCardView.getWidth(), movingCardView.getHeight());
		movingCardView.bringToFront();

		// The card view is expected to exist; there is no null check.
		MoveCardViewAnimation animation = new MoveCardViewAnimation(movingCardView, destinationCardView.getX(), destinationCardView.getY(), destinationCardView.getWidth(), destinationCardView.getHeight(), 500, new Runnable() {
			@Override
			public void run()
			{
				MoveCardViewAnimation animation = new MoveCardViewAnimation(movingCardView, movingCardView.tempFrame.left, movingCardView.tempFrame.top, movingCardView.tempFrame.right, movingCardView.tempFrame.bottom, 400, null);
				animation.setStartOffset(100);
				movingCardView.startAnimation(animation);
			}
		});
		movingCardView.startAnimation(animation);
	}
	
	/**
	 * Slides the hinted cards to the target column, below its top card or onto its placeholder
	 * when it is empty, then back to where they were.
	 */
	private void doHintToTableau(Hint hint)
	{
		// A copy of the column, only read to find its top card.
		ArrayList<Card> tableau = (ArrayList<Card>)game.tableau.get(hint.toTableau).clone();
		Card card = tableau.size() == 0 ? null : tableau.get(tableau.size() - 1);

		CardView destinationCardView;
		int inc = 0;

		// inc 1 puts the first card one spacing below the column's top card; on an empty column it
		// goes on the placeholder itself.
		if(card != null) {
			inc = 1;
			destinationCardView = cards.get(card);
		}
		else {
			destinationCardView = backTableau.get(hint.toTableau);
		}
		
		this._hintAnimationsToDo = hint.cards.size();

		for(int j = 0; j < hint.cards.size(); ++j) {
			// With the top card at y 325, height 140, spacing 0.3 and inc 1, the hinted cards land
			// at y 367, 409 and so on.
			float tableauY = destinationCardView.getY() + (destinationCardView.getHeight() * ((j + inc) * Constants.TABLEAUS_CARD_SPACING));

			final CardView cv = cards.get(hint.cards.get(j));
			cv.tempFrame = new RectF(cv.getX(), cv.getY(), cv.getWidth(), cv.getHeight());
			
			cv.bringToFront();

			MoveCardViewAnimation animation = new MoveCardViewAnimation(cv, destinationCardView.getX(), tableauY, w, h, 500, new CardViewRunnable(cv) {
				@Override
				public void run()
				{
					MoveCardViewAnimation animation = new MoveCardViewAnimation(cardView, cardView.tempFrame.left, cardView.tempFrame.top, cardView.tempFrame.right, cardView.tempFrame.bottom, 400, null);
					animation.setStartOffset(100);
					cardView.startAnimation(animation);
				}
			});
			cv.startAnimation(animation);
		}
	}
	
	/**
	 * Stores how much of the content's bottom to keep free; with compute true, cards are
	 * re-placed, unless a drag is in progress.
	 */
	public void reduceContentSizeBy(float f, boolean compute)
	{
		_contentSizeDecrement = f;
		
		if(compute) {
			this.computeLayoutSubview();
		}
	}
	
	/**
	 * Turns the given cards face down onto the stock spot, moving each into the model's stock and
	 * out of its waste when the stock lacks it; in three-card mode the top three waste cards are
	 * re-fanned first. block runs when the last card's animation ends.
	 */
	private void sendCardsToStock(ArrayList<Card> cards, long animationTime, long cardFlipTime, final Runnable block)
	{
		this._availableMoves = null;
		
		// The waste is read as it is before this method moves any card out of it.
		if(PreferencesManager.getIsThreeCardDraw()) {
			// re-place the last three waste cards
			ArrayList<Card> cardsTemp = new ArrayList<>();
			ArrayList<Card> waste = (ArrayList<Card>)game.waste.clone();
			
			for(int i = waste.size() - 1; i >= 0; --i) {
				if(cardsTemp.size() < 3) {
					cardsTemp.add(waste.get(i));
				}
			}
			
			Collections.reverse(cardsTemp);
			this.sendCardsToWaste(cardsTemp, animationTime, cardFlipTime, null);
		}
		
		// Target on the stock spot; width and height go in right and bottom.
		final RectF rect = new RectF(MARGIN, MARGIN, w, h);
		
		if(PreferencesManager.getIsLeftHanded()) {
			// No view is needed here: rect is mirrored in place and the return value is ignored.
			this.updateFrameToLeftHand(null, this.contentView, false, rect);
		}
		
		// block goes only to the animation whose index equals cards.size(), the last card when the
		// list has no nulls.
		int index = 1;
		for(Card card : cards) {
			if(card == null) {
				continue;
			}

			// The model's stock and waste lists are changed directly here, not through the game.
			if(!game.stock.contains(card)) {
				game.stock.add(card);
				game.waste.remove(card);
			}

			final CardView cardView = this.cards.get(card);
			cardView.bringToFront();

			cardView.placeHolderFrame = new RectF(rect);
			// Forced, since unFlipTo marks the card as animating and an unforced start would be
			// refused.
			cardView.startAnimation(cardView.unFlipTo(animationTime, cardFlipTime, true, rect.left, rect.top, rect.right, rect.bottom, index < cards.size() ? null : block), true);

			++index;
		}
	}
	
	/**
	 * Flips the given cards onto the waste, fanned in three-card mode, and returns the first card
	 * dealt when it dealt the stock itself, otherwise null. block runs with the last card's
	 * animation.
	 */
	private Card sendCardsToWaste(ArrayList<Card> cards, long animationTime, long cardFlipTime, Runnable block)
	{
		this._availableMoves = null;

		Card cardTemp = null;
		
		// With no cards given, the whole stock is dealt to the waste through the game, and only
		// the last 1 or 3 dealt cards are animated.
		if(cards == null) {
			cards = new ArrayList<>();
			
			while(game.stock.size() != 0) {
				ArrayList<Card> cardsInner = game.didDealCard(false);
				for(Card card : cardsInner) {
					if(card == null) {
						continue;
					}
					
					if(cardTemp == null) {
						cardTemp = card;
					}
					
					cards.add(card);
				}
			}
			
			// Keeps the last i cards: 7 dealt in three-card mode leaves indexes 4 to 6.
			int i = PreferencesManager.getIsThreeCardDraw() ? 3 : 1;
			if(cards.size() > i) {
				cards = new ArrayList<>(cards.subList(cards.size() - i, cards.size()));
			}
		}
		
		int inc = 0;
		
		// backStock.baseFrame.right is the card width, so each fan step is DECK_CARD_SPACING card
		// widths.
		float originalX = this.backStock.baseFrame.right;
		float wasteX = MARGIN + w + BUFFER;
		float wasteY = MARGIN;
		
		// Same left-handed base shift as in computeLayoutSubview, so both place the waste fan
		// alike.
		if(PreferencesManager.getIsLeftHanded() && PreferencesManager.getIsThreeCardDraw()) {
			wasteX += (Constants.DECK_CARD_SPACING * 2) * originalX;
		}
		
		// In three-card mode, waste cards under the incoming ones go back to the unfanned base
		// spot if they are elsewhere.
		if (PreferencesManager.getIsThreeCardDraw()) {

			// The last cards.size() waste entries are taken to be the incoming cards, which the
			// game has already appended.
			for(int i = 0; i < game.waste.size() - cards.size(); ++i) {
				Card c = game.waste.get(i);

				final CardView cardView = this.cards.get(c);
				if (cardView == null) {
					continue;
				}

				RectF rect = new RectF(wasteX, wasteY, w, h);

				if(PreferencesManager.getIsLeftHanded()) {
					rect = this.updateFrameToLeftHand(cardView, this.contentView, false, rect);
				}

				cardView.placeHolderFrame = new RectF(rect);

				// Cards already on the base spot are left alone.
				if(cardView.baseFrame.left != rect.left || cardView.baseFrame.top != rect.top) {
					cardView.bringToFront();
					cardView.startAnimation(cardView.flipTo(animationTime, cardFlipTime, true, rect.left, rect.top, rect.right, rect.bottom, null), true);
				}
			}
		}

		// index counts cards with or without views, so block still reaches the last position when
		// a view is missing.
		int index = 1;
		for (Card card : cards) {
			if (card == null) {
				continue;
			}

			final CardView cardView = this.cards.get(card);
			if (cardView == null) {
				++index;
				continue;
			}

			// The first incoming card sits on the base spot and each later one shifts by one more
			// step: base, base + s, base + 2s.
			RectF rect = new RectF(wasteX, wasteY, w, h);

			// In one-card mode every card goes to the base spot and covers the previous one.
			if (PreferencesManager.getIsThreeCardDraw()) {
				if (inc > 0) {
					float incValue = (Constants.DECK_CARD_SPACING * inc) * originalX;
					if(PreferencesManager.getIsLeftHanded()) {
						rect.left -= incValue;
					}
					else {
						rect.left += incValue;
					}
				}
				++inc;
			}

			if(PreferencesManager.getIsLeftHanded()) {
				rect = this.updateFrameToLeftHand(cardView, this.contentView, false, rect);
			}
			cardView.placeHolderFrame = new RectF(rect);

			cardView.bringToFront();
			cardView.startAnimation(cardView.flipTo(animationTime, cardFlipTime, true, rect.left, rect.top, rect.right, rect.bottom, index < cards.size() ? null : block), true);

			++index;
		}
		
		return cardTemp;
	}
	
	/**
	 * Uses the standard flip duration for the turn.
	 */
	private void sendCardToFoundation(Card card, int tableau, long animationTime, final boolean wasOnWaste, final Runnable block)
	{
		this._availableMoves = null;
		this.sendCardToFoundation(card, tableau, animationTime, (long) (Constants.CARD_FLIP_DURATION * 1000), wasOnWaste, block);
	}
	
	/**
	 * Reflows the column the card left, re-fans the waste in three-card mode if the card came from
	 * there, then flips the card face up onto its suit's foundation and runs block when that ends.
	 */
	private void sendCardToFoundation(Card card, int tableau, long animationTime, long cardTime, final boolean wasOnWaste, final Runnable block)
	{
		if(card == null) {
			return;
		}
		
		this._availableMoves = null;
		
		// The placeholder is chosen by suit, not by any foundation index the caller has.
		CardView back = this.backFoundation.get(card.suit.getValue());
		float foundationX = back.baseFrame.left;


		final CardView cv = this.cards.get(card);

		if(cv != null) {
			// checkTableauxSpacing does nothing for a negative column index.
			checkTableauxSpacing(tableau, 0);

			RectF rect = new RectF(foundationX, MARGIN, w, h);

			cv.placeHolderFrame = new RectF(rect);

			// The remaining top three waste cards are collected from the end and reversed back
			// into waste order, so the fan closes up after the card leaves.
			if(wasOnWaste && PreferencesManager.getIsThreeCardDraw()) {
				ArrayList<Card> cards =  new ArrayList<>();

				ArrayList<Card> waste = (ArrayList<Card>)(game.waste.clone());
				for(int i = waste.size() - 1; i >= 0; --i) {
					if(cards.size() < 3) {
						cards.add(waste.get(i));
						continue;
					}
					break;
				}

				Collections.reverse(cards);

				this.sendCardsToWaste(cards, animationTime, cardTime, null);
			}

			cv.bringToFront();
			// Forced start, and flipTo leaves the card face up.
			cv.startAnimation(cv.flipTo(animationTime, cardTime, true, rect.left, rect.top, rect.right, rect.bottom, block), true);
		}
	}
	
	/**
	 * Uses the standard flip duration for the turn.
	 */
	private void sendCardsToTableau(ArrayList<Card> cards, int tableau, int previousTableau, long animationTime, final boolean wasOnWaste, final Runnable block)
	{
		this._availableMoves = null;
		this.sendCardsToTableau(cards, tableau, previousTableau, animationTime, (long) (Constants.CARD_FLIP_DURATION * 1000), wasOnWaste, block);
	}
	
	/**
	 * Expects the game to already hold the cards at the end of the target column: the column is
	 * respaced without them, the source column respaced fully, and the moving cards flipped face
	 * up into their rows; block runs on the last one.
	 */
	private void sendCardsToTableau(ArrayList<Card> cards, int tableau, int previousTableau, long animationTime, long cardTime, final boolean wasOnWaste, final Runnable block)
	{
		if(cards == null || cards.size() == 0) {
			return;
		}
		
		this._availableMoves = null;
		
		// updateExcept is the card count, so the spacing pass leaves the incoming cards for this
		// method to animate.
		float tableauxSpacing = checkTableauxSpacing(tableau, cards.size());
		// -1 means the cards did not come from a column.
		if(previousTableau > -1) {
			checkTableauxSpacing(previousTableau, 0);
		}

		// The top three remaining waste cards are re-fanned, as in sendCardToFoundation.
		if(wasOnWaste && PreferencesManager.getIsThreeCardDraw()) {
			ArrayList<Card> tempCards =  new ArrayList<>();

			ArrayList<Card> waste = (ArrayList<Card>)(game.waste.clone());

			for(int i = waste.size() - 1; i >= 0; --i) {
				if(tempCards.size() < 3) {
					tempCards.add(waste.get(i));
					continue;
				}

				break;
			}

			Collections.reverse(tempCards);

			this.sendCardsToWaste(tempCards, animationTime, cardTime, null);
		}

		CardView back = this.backTableau.get(tableau);
		// The column's size already includes the moved cards.
		float tableauSize = game.tableau.get(tableau).size();

		float tableauX = back.baseFrame.left;
		// diff counts down from the number of cards, so the first card gets row size - n. In a
		// column of 5 that now holds 2 moved cards, they go to rows 3 and 4.
		int diff = cards.size();
		
		for(Card card : cards) {
			if(card == null) {
				--diff;
				continue;
			}
			
			// The same spacing as the rest of the column, so the moved cards line up with it.
			float tableauY = back.baseFrame.top + (h * ((tableauSize - diff) * tableauxSpacing));

			final CardView cv = this.cards.get(card);
			RectF rect = new RectF(tableauX, tableauY, w, h);

			cv.placeHolderFrame = new RectF(rect);

			cv.bringToFront();

			cv.startAnimation(cv.flipTo(animationTime, cardTime, true, rect.left, rect.top, rect.right, rect.bottom, diff == 1 ? block : null), true);
			
			--diff;
		}
	}
	
	/**
	 * Finds the largest spacing, lowered by TABLEAUS_CARD_SPACING_DECREMENT at a time, at which
	 * the column's last card fits above the content bottom, re-places the column with it, and
	 * returns it. For a negative index or an empty column it returns the full spacing and moves
	 * nothing.
	 */
	private float checkTableauxSpacing(int tableau, int updateExcept)
	{
		float tableausSpacing;

		// A negative index means no column.
		if(tableau < 0) {
			tableausSpacing = Constants.TABLEAUS_CARD_SPACING;
		}
		else {
			tableausSpacing = Constants.TABLEAUS_CARD_SPACING;

			float tableauSize = game.tableau.get(tableau).size();
			if(tableauSize > 0) {
				CardView back = this.backTableau.get(tableau);
				float tableauY = back.baseFrame.top + (h * ((tableauSize - 1) * tableausSpacing));

				// With top 185, height 140, 10 cards and spacing 0.3, the last card's top is 185 +
				// 140 * 9 * 0.3 = 563 and its bottom 703; if the limit is 650, the spacing is
				// lowered until it fits.
				while(h + tableauY > this.contentView.baseFrame.bottom - _contentSizeDecrement) {
					tableausSpacing -= Constants.TABLEAUS_CARD_SPACING_DECREMENT;
					tableauY = back.baseFrame.top + (h * ((tableauSize - 1) * tableausSpacing));
				}

				// Applied even when the spacing did not change, so every card in the column is
				// re-sent to its row.
				updateTableauYPos(tableau, tableausSpacing, updateExcept);
			}
		}

		return tableausSpacing;
	}

	/**
	 * Animates every card of the column, except the last updateExcept, to its row at the given
	 * spacing over 200 ms, keeping each card's x. Unmarked face-up cards stay face up; marked or
	 * face-down ones turn or stay face down, and every mark is cleared.
	 */
	private void updateTableauYPos(int tableau, float tableausSpacing, int updateExcept)
	{
		if(tableau < 0) {
			return;
		}

		// A copy, so the loop is not affected by changes the animations make.
		ArrayList<Card> tableauArray = (ArrayList<Card>)game.tableau.get(tableau).clone();
		if(tableauArray.size() == 0) {
			return;
		}

		CardView back = this.backTableau.get(tableau);

		// index counts placed cards and sets the row; realIndex counts every entry and decides
		// which trailing cards are skipped.
		int index = 0;
		int realIndex = 0;
		for(Card card : tableauArray) {

			++realIndex;

			if(card == null) {
				continue;
			}

			CardView cardView = cards.get(card);
			if(cardView == null) {
				continue;
			}

			// With 6 cards and updateExcept 2, entries 1 to 4 are placed and 5 and 6 are skipped.
			if(realIndex > tableauArray.size() - updateExcept) {
				continue;
			}

			// The card's placeHolderFrame must already be set, since its left and size are reused.
			float tableauY = back.baseFrame.top + (h * (index * tableausSpacing));
			cardView.placeHolderFrame = new RectF(cardView.placeHolderFrame.left, tableauY, (int)cardView.placeHolderFrame.right, (int)cardView.placeHolderFrame.bottom);

			// The mark is cleared in both branches so no later pass turns the card again.
			if(cardView.getCard().isFlipped && !cardView.markedToUnFlip) {
				cardView.markedToUnFlip = false;
				cardView.startAnimation(cardView.flipTo(200, cardView.placeHolderFrame.left, cardView.placeHolderFrame.top, cardView.placeHolderFrame.right, cardView.placeHolderFrame.bottom, null), true);
			}
			else {
				cardView.markedToUnFlip = false;
				cardView.startAnimation(cardView.unFlipTo(200, cardView.placeHolderFrame.left, cardView.placeHolderFrame.top, cardView.placeHolderFrame.right, cardView.placeHolderFrame.bottom, null), true);
			}

			++index;
		}
	}

	//<editor-fold desc="Interface overrides">
	/**
	 *"Card" to "Foundation" method
	 */
	@Override
	public void didDropCardsOnFoundation(Card card, int foundation, int tableau, long animationTime, long cardTime, boolean wasOnWaste, Runnable block)
	{
		// Game callback for a single card: wraps it in a list for the list version; the foundation
		// index is passed along, but placement goes by the card's suit.
		if(card == null) {
			return;
		}
		
		this._availableMoves = null;
		ArrayList<Card> temp = new ArrayList<>();
		temp.add(card);
		
		// The list version clears the hint cache too.
		this.didDropCardsOnFoundation(temp, foundation, tableau, animationTime, cardTime, wasOnWaste, block);
	}
	
	/**
	 *"Card" to "Tableau" method
	 */
	@Override
	public void didDropCardsOnTableau(Card card, int previousTableau, int tableau, long animationTime, long cardTime, boolean wasOnWaste, Runnable block)
	{
		// Game callback for a single card moving to a column: wraps it in a list for the list
		// version.
		if(card == null) {
			return;
		}
		
		this._availableMoves = null;
		ArrayList<Card> temp = new ArrayList<>();
		temp.add(card);
		
		this.didDropCardsOnTableau(temp, previousTableau, tableau, animationTime, cardTime, wasOnWaste, block);
	}
	
	@Override
	public void didDropCardsOnFoundation(ArrayList<Card> cards, int foundation, int tableau, long animationTime, long cardTime, boolean wasOnWaste, Runnable block)
	{
		if(cards == null) {
			return;
		}
		
		this._availableMoves = null;
		
		// i counts the cards sent, so block goes to the card at index size - 1.
		int i = 0;
		for(Card card : cards) {
			if(card == null) {
				continue;
			}
			
			// Each card is sent separately, each reflowing the same source column.
			this.sendCardToFoundation(card, tableau, animationTime, cardTime, wasOnWaste, i == cards.size()-1 ? block : null);
			++i;
		}
	}
	
	@Override
	public void didDropCardsOnTableau(ArrayList<Card> cards, int previousTableau, int tableau, long animationTime, long cardTime, boolean wasOnWaste, Runnable block)
	{
		// Game callback after cards move to a column; forwards to sendCardsToTableau with the
		// source column so both columns are respaced.
		if(cards == null) {
			return;
		}
		
		this._availableMoves = null;
		
		this.sendCardsToTableau(cards, tableau, previousTableau, animationTime, cardTime, wasOnWaste, block);
	}
	
	/**
	 * Flips the card view
	 */
	@Override
	public void flipCard(Card card)
	{
		// Game callback to turn a card face up in place, at its baseFrame target.
		if(card == null) {
			return;
		}
		
		CardView cardView = cards.get(card);
		if(cardView != null) {
			this._availableMoves = null;

			Log.e("CardAnimation", "Time: " + ((cardView.getAnimation() == null ||
					!cardView.getAnimation().hasStarted() ||
					cardView.getAnimation().hasEnded()) ? " - " : cardView.getAnimation().getStartTime()) + "");
			// If the card is mid-animation, the flip takes the time that animation has left so
			// both end together: a 400 ms animation started 150 ms ago gives 250 ms. Otherwise the
			// full flip duration is used.
			cardView.startAnimation(cardView.flipTo((cardView.getAnimation() == null ||
											cardView.getAnimation().hasStarted() == false ||
											cardView.getAnimation().hasEnded() ? (long)(Constants.CARD_FLIP_DURATION*1000) : cardView.getAnimation().getDuration() - (AnimationUtils.currentAnimationTimeMillis() - cardView.getAnimation().getStartTime())),
					                        cardView.baseFrame.left,
											cardView.baseFrame.top,
											cardView.baseFrame.right,
											cardView.baseFrame.bottom,
					                        null),
					                        true);
		}
	}
	//</editor-fold>

	//<editor-fold desc="Subclasses">
	class ViewRunnable implements Runnable {
		/**
		 * Runnable base that carries a view for anonymous subclasses' run methods; its own run
		 * does nothing.
		 */
		View view;

		public ViewRunnable(View view)
		{
			this.view = view;
		}

		@Override
		public void run()
		{
		}
	}

	class CardViewRunnable implements Runnable {
		/**
		 * Runnable base that carries a card view for the end callbacks of hint and flip
		 * animations; its own run does nothing.
		 */
		CardView cardView;

		public CardViewRunnable(CardView cardView)
		{
			this.cardView = cardView;
		}

		@Override
		public void run()
		{
		}
	}

	class CardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		/**
		 * Holds a card's position, column and index; its onGlobalLayout does nothing.
		 */
		float cX;
		float cY;
		ArrayList<Card> columnCards;
		int cI;
		Card c;
		CardView cv;

		public CardLayoutListener(float x, float y, Card card, ArrayList<Card> cards, int i, CardView cardView)
		{
			cX = x;
			cY = y;
			columnCards = cards;
			cI = i;
			c = card;
			cv = cardView;
		}

		@Override
		public void onGlobalLayout()
		{
		}
	}

	class CardRunnable implements Runnable {
		/**
		 * Holds a card's deal position, column and index; its own run does nothing.
		 */
		float cX;
		float cY;
		ArrayList<Card> columnCards;
		int cI;
		Card c;

		public CardRunnable(float x, float y, Card card, ArrayList<Card> cards, int i)
		{
			cX = x;
			cY = y;
			columnCards = cards;
			cI = i;
			c = card;
		}

		@Override
		public void run()
		{
		}
	}

	class AnimationHolder {
		/**
		 * Pairs a view with one animation for computeLayoutSubview, filed as a flip when it is a
		 * TransferWithFlipAnimation and as a plain move otherwise.
		 */
		final View view;
		final Animation animation;
		final Animation flipAnimation;
		public boolean pullToFront = true;

		public AnimationHolder(View view, Animation animation)
		{
			this.view = view;
			// For a non-null animation exactly one of the two fields is set, which start and
			// getTime rely on.
			this.animation = animation instanceof TransferWithFlipAnimation ? null : animation;
			this.flipAnimation = animation instanceof TransferWithFlipAnimation ? animation : null;
		}

		public void start(boolean force)
		{
			// pullToFront is false only for tableau cards moving within their own column.
			if(pullToFront) {
				view.bringToFront();
			}

			// Flips are always started forced; plain moves on card views take the caller's force
			// flag.
			if(this.animation == null) {
				if(this.flipAnimation != null && view instanceof CardView) {
					((CardView)view).startAnimation(this.flipAnimation, true);
				}
			}
			else if(view instanceof CardView) {
				((CardView)view).startAnimation(this.animation, force);
			}
			else {
				view.startAnimation(this.animation);
			}
		}

		/**
		 * The duration of whichever animation is held, or 0.
		 */
		public long getTime()
		{
			long time = 0;

			if(this.animation != null) {
				time = this.animation.getDuration();
			}
			else if(this.flipAnimation != null) {
				time = this.flipAnimation.getDuration();
			}

			return time;
		}
	}

	class MoveViewAnimation extends AnimationWithExposedListener {
		/**
		 * Moves and resizes a view from its frame at construction to the target, setting layout
		 * params, x and y on every frame; baseFrame is not touched.
		 */
		final float beginX;
		final float beginY;
		final float deltaX;
		final float deltaY;
		final float beginW;
		final float beginH;
		final float deltaW;
		final float deltaH;

		final View view;

		public MoveViewAnimation(View view, float eX, float eY, float eW, float eH, long duration)
		{
			this.view = view;

			// The start frame is read when the animation is built, not when it starts.
			beginX = view.getX();
			beginY = view.getY();
			beginW = view.getWidth();
			beginH = view.getHeight();

			deltaX = eX - beginX;
			deltaY = eY - beginY;
			deltaW = eW - beginW;
			deltaH = eH - beginH;
			this.setDuration(duration);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			// Setting layout params on every frame causes a new layout pass each frame.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.width = (int)(beginW + deltaW * interpolatedTime);
			params.height = (int)(beginH + deltaH * interpolatedTime);
			view.setLayoutParams(params);

			view.setX(beginX + deltaX * interpolatedTime);
			view.setY(beginY + deltaY * interpolatedTime);
		}
	}

	class ViewFadeOut extends AnimationWithExposedListener implements Animation.AnimationListener {
		/**
		 * Fades the view from its current alpha to 0 and runs block when the fade ends.
		 */
		final float beginAlpha;
		final float deltaAlpha;

		final View view;
		final Runnable block;

		public ViewFadeOut(View view, Runnable block)
		{
			this.view = view;
			this.block = block;
			// A view already partly faded starts from its current alpha.
			this.beginAlpha = view.getAlpha();
			this.deltaAlpha = 0 - beginAlpha;

			// The animation is its own listener, so setting another listener later would replace
			// the block callback.
			this.setAnimationListener(this);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			this.view.setAlpha(this.beginAlpha + this.deltaAlpha * interpolatedTime);
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// restartGame's block removes the view here.
			if(this.block != null) {
				this.block.run();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	class MoveCardViewAnimation extends AnimationWithExposedListener implements Animation.AnimationListener {
		/**
		 * Moves a view to a target given as x, y, width and height, and runs block when it ends;
		 * card views move through updateFrame, other views through layout params, x and y.
		 */
		final float beginX;
		final float beginY;
		final float deltaX;
		final float deltaY;
		final float beginW;
		final float beginH;
		final float deltaW;
		final float deltaH;

		final View view;
		final Runnable block;

		public MoveCardViewAnimation(View view, float eX, float eY, float eW, float eH, long duration, Runnable block)
		{
			this.view = view;
			this.block = block;

			// baseFrame takes the target as soon as the animation is built, so layout and hint
			// code see where the view is going before it has moved.
			if(view instanceof CardView) {
				((CardView)view).baseFrame = new RectF(eX, eY, eW, eH);
			}
			else if(view instanceof AnimationFrameLayout) {
				((AnimationFrameLayout)view).baseFrame = new RectF(eX, eY, eW, eH);
			}

			// The start is the view's current frame, so an animation built mid-move continues from
			// wherever the view is.
			beginX = view.getX();
			beginY = view.getY();
			beginW = view.getWidth();
			beginH = view.getHeight();

			deltaX = eX - beginX;
			deltaY = eY - beginY;
			deltaW = eW - beginW;
			deltaH = eH - beginH;
			this.setDuration(duration);

			this.setAnimationListener(this);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			// Card views move through their own updateFrame, which takes x, y and whole-pixel
			// width and height.
			if(view instanceof CardView) {
				((CardView)view).updateFrame(beginX + deltaX * interpolatedTime, beginY + deltaY * interpolatedTime, (int)(beginW + deltaW * interpolatedTime), (int)(beginH + deltaH * interpolatedTime));
			}
			else {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
				params.width = (int)(beginW + deltaW * interpolatedTime);
				params.height = (int)(beginH + deltaH * interpolatedTime);
				view.setLayoutParams(params);

				view.setX(beginX + deltaX * interpolatedTime);
				view.setY(beginY + deltaY * interpolatedTime);
			}
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// block runs once the animation ends.
			if(this.block != null) {
				this.block.run();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	//</editor-fold>
}
