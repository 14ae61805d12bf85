/*
 * Runs one solitaire game screen. It waits for the board view's first real layout, then starts a
 * Game and its deal animation, and relays the Game's callbacks to the points, moves and time
 * labels. Game time is the current clock minus a start timestamp stored in preferences. That count
 * begins only once the move count exceeds 1, and each pause moves the start forward so paused time
 * is not counted. The auto-complete button slides between its bottom-bar slot and a centred spot
 * above the bar. Winning fires particle bursts, a points label animation and the final dialog; the
 * pause and final dialogs call back to restart, possibly after a full-screen ad, or to quit.
 */
package pt.wm.classicsolitaire;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.plattysoft.leonids.ParticleSystem;
import com.walkme.wmads.WMAdManager;
import com.walkme.wmads.interfaces.IWMFullScreenAdDelegate;
import com.walkme.wmads.networks.WMSuperAd;
import com.walkme.wmanalytics.WMAnalyticsManager;

import java.util.Random;

import pt.wm.classicsolitaire.classes.App;
import pt.wm.classicsolitaire.classes.SuperActivity;
import pt.wm.classicsolitaire.classes.manager.PreferencesManager;
import pt.wm.classicsolitaire.classes.manager.StatsManager;
import pt.wm.classicsolitaire.classes.utils.MediaUtils;
import pt.wm.classicsolitaire.classes.utils.Utils;
import pt.wm.classicsolitaire.game.Constants;
import pt.wm.classicsolitaire.game.Game;
import pt.wm.classicsolitaire.views.dialogs.FinalScreenDialog;
import pt.wm.classicsolitaire.views.dialogs.PauseDialog;
import pt.wm.classicsolitaire.views.game.CardView;
import pt.wm.classicsolitaire.views.game.GameView;

public class GameActivity extends SuperActivity implements View.OnClickListener, Game.GameDelegate, IWMFullScreenAdDelegate, SharedPreferences.OnSharedPreferenceChangeListener, PauseDialog.PauseDialogInterface, FinalScreenDialog.FinalScreenDialogInterface
{
    /**
     * Suit images used by the win effect; explode() starts one particle system per entry, so each
     * burst shows all four suits.
     */
    static final int[] drawableIds = new int[] { R.drawable.suit_1, R.drawable.suit_2, R.drawable.suit_3, R.drawable.suit_4 };

    private Game game;
    private GameView gameView;

    /**
     * While true, updateGameTime re-posts itself every second; clearing it stops the chain after
     * the already posted run.
     */
    private boolean _isTimerRunning = false;
    /**
     * Set only by pauseGameTime and cleared only by resumeGameTime, so a pause is undone at most
     * once.
     */
    private boolean _isPaused       = false;

    /**
     * Gates every button in onClick; cleared on restart, exit and win, and set again by
     * gameStarted when the Game reports a new deal has begun.
     */
    boolean _interactionEnabled = false;
    /**
     * Debounce flag for hints: doButtonHint clears it and a posted runnable restores it one second
     * later.
     */
    boolean _hintEnabled        = true;
    /**
     * Keeps gameWonAnimation to one run per game; gameStarted resets it.
     */
    boolean _didMakeAnimation   = false;
    /**
     * Records which frame the auto-complete button should occupy: true for the centred frame above
     * the bar, false for its slot in the bar.
     */
    boolean _isExpanded         = false;
    /**
     * Set by gameStarted; updateRotation relayouts only after this and otherwise retries until the
     * deal has started.
     */
    boolean didStart            = false;
    boolean didCompute          = false;
    /**
     * Ensures the layout listener starts a game once, although onGlobalLayout fires on every
     * layout pass.
     */
    boolean didInitGameView     = false;
    /**
     * Ensures the game clock's start time is reset only on the first move count above 1 of each
     * game.
     */
    boolean _didStartTime       = false;
    /**
     * True during the 300 ms button slide, so calculateAutoCompleteButtonPosition does not snap
     * the button mid-animation.
     */
    boolean _isAnimatingExpand  = false;

    /**
     * Both frames use left and top as position but right and bottom as width and height, which is
     * how MoveAnimationView and calculateAutoCompleteButtonPosition read them.
     */
    RectF _upExpandedFrame;
    RectF _upOriginalFrame;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /* views */

        setContentView(getLayoutId());

        ((TextView) findViewById(R.id.pointsTextView)).setText(App.getLocalizedString(R.string.points) + ": 0");
        ((TextView) findViewById(R.id.movesTextView)).setText(App.getLocalizedString(R.string.movements) + ": 0");
        ((TextView) findViewById(R.id.timeTextView)).setText("00:00");

        // The board can only be sized and dealt after it has a real width and height, so the game
        // starts from a layout listener rather than directly here.
        gameView = findViewById(R.id.solitaireView);
        gameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (gameView.getWidth() > 0 && gameView.getHeight() > 0)
                {
                    // When isRunning is set, the first deal starts at once; otherwise it is
                    // retried once after 100 ms. In both paths didInitGameView stops a second
                    // start on later layout passes.
                    if (isRunning)
                    {
                        // Recomputed on every layout pass so the button frames follow size
                        // changes; the method itself skips work when nothing moved.
                        calculateAutoCompleteButtonPosition();

                        if (!didInitGameView)
                        {
                            didInitGameView = true;
                            startGame();
                            gameView.startAnimation();
                        }
                    }
                    else
                    {
                        gameView.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                calculateAutoCompleteButtonPosition();

                                if (!didInitGameView)
                                {
                                    didInitGameView = true;
                                    startGame();
                                    gameView.startAnimation();
                                }
                            }
                        }, 100);
                    }
                }
            }
        });

        findViewById(R.id.bottomBarContainer).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (findViewById(R.id.bottomBarContainer).getHeight() > 0)
                {
                    float viewHeight = findViewById(R.id.bottomBarContainer).getHeight();
                    // Shrinks the board by half the bar height, because 1.5h - h = 0.5h; a 120 px
                    // bar gives 60 px.
                    gameView.reduceContentSizeBy(1.5f * viewHeight - viewHeight, false);
                }
            }
        });

        findViewById(R.id.undoButton).setOnClickListener(this);
        findViewById(R.id.hintButton).setOnClickListener(this);
        findViewById(R.id.showOptionsButton).setOnClickListener(this);
        findViewById(R.id.settingsButton).setOnClickListener(this);
        findViewById(R.id.autocompleteButton).setOnClickListener(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered on start and unregistered on stop, so setting changes are applied only while
        // the screen is visible.
        PreferencesManager.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pausing and resuming the activity also pauses and resumes the game clock.
        pauseGameTime();
    }

    @Override
    public void onStop()
    {
        PreferencesManager.unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resumeGameTime();
    }

    @Override
    public void refreshView()
    {
        // Both views exist only after the first layout; before that there is nothing to refresh.
        // movementsUpdated also schedules an auto-complete check and may start the clock.
        if (gameView != null && game != null)
        {
            movementsUpdated();
            scoreUpdated(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View view)
    {
        if (view == null)
        {
            return;
        }

        // Clicks during deal, restart, win or exit are ignored, as are clicks while the board view
        // is disabled.
        if (!_interactionEnabled || gameView == null || !gameView.isEnabled())
        {
            return;
        }

        switch (view.getId())
        {
            case R.id.settingsButton:
                doButtonSettings();
                break;
            case R.id.undoButton:
                doButtonUndo();
                break;
            case R.id.hintButton:
                doButtonHint(false);
                break;
            case R.id.showOptionsButton:
                doButtonOptions();
                break;
            case R.id.autocompleteButton:
                doButtonAutoComplete();
                break;
        }
    }

    /**
     * Places the auto-complete button over its invisible dummy, or over the centred expanded spot,
     * depending on _isExpanded.
     */
    private void calculateAutoCompleteButtonPosition()
    {
        View upButton = findViewById(R.id.autocompleteButton);
        View upButtonDummy = findViewById(R.id.autocompleteButtonDummy);
        View upButtonDummyParent = findViewById(R.id.helpContainer);
        View upButtonDummyParentParent = findViewById(R.id.bottomBarContainer);
        View settingsButton = findViewById(R.id.settingsButton);

        // The dummy's position is summed through its two parents' offsets, giving its place in the
        // bottom bar's parent coordinates. The rect's right and bottom hold the dummy's size.
        RectF upOriginalFrame = new RectF(upButtonDummy.getX() + upButtonDummyParent.getX() + upButtonDummyParentParent.getX(),
                                          upButtonDummy.getY() + upButtonDummyParent.getY() + upButtonDummyParentParent.getY(),
                                          upButtonDummy.getWidth(),
                                          upButtonDummy.getHeight());
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        // Expanded frame: the settings button's size, centred across the screen width, ending 10
        // px above the bottom bar. With a 1080 px screen and a 120 px button, left is 540 - 60 =
        // 480.
        RectF upExpandedFrame = new RectF(screenSize.x / 2f - settingsButton.getWidth() / 2f, findViewById(R.id.bottomBarContainer).getY() - settingsButton.getHeight() - 10, settingsButton.getWidth(), settingsButton.getHeight());

        boolean framesChanged;

        if (_upOriginalFrame != null && _upExpandedFrame != null && _upOriginalFrame.equals(upOriginalFrame) && _upExpandedFrame.equals(upExpandedFrame))
        {
            framesChanged = false;
        }
        else
        {
            framesChanged = true;
        }

        // Repositioning is skipped during the slide animation, and also when both frames equal the
        // stored ones, so repeated layout passes do not reset the button.
        if (!_isAnimatingExpand && framesChanged)
        {
            _upOriginalFrame = new RectF(upOriginalFrame);
            _upExpandedFrame = new RectF(upExpandedFrame);

            upButton.setX(_isExpanded ? _upExpandedFrame.left   : _upOriginalFrame.left);
            upButton.setY(_isExpanded ? _upExpandedFrame.top    : _upOriginalFrame.top);

            upButton.getLayoutParams().width    = (int) (_isExpanded ? _upExpandedFrame.right : _upOriginalFrame.right);
            upButton.getLayoutParams().height   = (int) (_isExpanded ? _upExpandedFrame.bottom : _upOriginalFrame.bottom);
            upButton.setLayoutParams(upButton.getLayoutParams());
        }
    }

    @SuppressLint("SetTextI18n")
    private void startGame()
    {
        // A game replaced before it was won is logged as ended with its points and without a win.
        if (game != null && !game.gameWon())
        {
            WMAnalyticsManager.logLevelEnd("Solitaire", (int) game.getPoints(), false, false, null);
        }

        // Cleared so that rotation handling waits for the new Game to report gameStarted.
        didStart = false;

        game = new Game();
        game.setGameTime(0);
        game.delegate = this;

        ((TextView) findViewById(R.id.pointsTextView)).setText(App.getLocalizedString(R.string.points) + ": 0");
        ((TextView) findViewById(R.id.movesTextView)).setText(App.getLocalizedString(R.string.movements) + ": 0");
        ((TextView) findViewById(R.id.timeTextView)).setText("00:00");

        gameView.setGame(game);

        // Stores a provisional start time; the clock is not running yet, and movementsUpdated
        // overwrites this value when the move count first exceeds 1.
        PreferencesManager.saveValue(PreferencesManager.PREF_GAME_START_TIME, System.currentTimeMillis());
        _isTimerRunning = false;
        _didStartTime = false;
    }

    @SuppressLint("SetTextI18n")
    private void updateGameTime()
    {
        if (_isTimerRunning)
        {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    updateGameTime();
                }
            }, 1000);
        }

        // Elapsed time is now minus the stored start. If no start was saved, the default is now,
        // giving 0.
        long elapsedTime = System.currentTimeMillis() - PreferencesManager.getSavedValue(PreferencesManager.PREF_GAME_START_TIME, System.currentTimeMillis());
        game.setGameTime(elapsedTime);

        ((TextView) findViewById(R.id.timeTextView)).setText(Utils.buildTimeString(elapsedTime));

        // An auto hint fires once the clock is Constants.AUTO_HINT_DELAY seconds past
        // autoHintTimer. A value of -1 disables it. Undo, hint and rotation reset the timer to the
        // current time, so idle time is measured from the last of these.
        if (PreferencesManager.getHasAutoHint() && game.autoHintTimer != -1 && game.getGameTime() >= (game.autoHintTimer + Constants.AUTO_HINT_DELAY * 1000L))
        {
            doButtonHint(true);
        }
    }

    private boolean isTimerCounting()
    {
        // The clock counts only after the second move, while running and not paused.
        return (gameView != null && game != null && _isTimerRunning && !_isPaused && game.getMovements() > 1);
    }

    private void pauseGameTime()
    {
        if (!_isPaused && isTimerCounting())
        {
            _isTimerRunning = false;
            _isPaused = true;

            PreferencesManager.saveValue(PreferencesManager.PREF_GAME_PAUSE_TIME, System.currentTimeMillis());
        }
    }

    private void resumeGameTime()
    {
        // While _isPaused is true isTimerCounting is always false, so this test only checks
        // _isPaused. The start time moves forward by the pause length. Example: started at 10,000
        // ms, paused at 40,000, resumed at 55,000. The pause lasted 15,000, the start becomes
        // 25,000, and elapsed time is still 30,000.
        if (_isPaused && !isTimerCounting())
        {
            long pausedTime = System.currentTimeMillis() - PreferencesManager.getSavedValue(PreferencesManager.PREF_GAME_PAUSE_TIME, System.currentTimeMillis());
            PreferencesManager.saveValue(PreferencesManager.PREF_GAME_START_TIME, PreferencesManager.getSavedValue(PreferencesManager.PREF_GAME_START_TIME, System.currentTimeMillis()) + pausedTime);

            _isTimerRunning = true;
            _isPaused = false;

            // Restarts the once-per-second update chain that pausing stopped.
            updateGameTime();
        }
    }

    private void restartGame()
    {
        WMAnalyticsManager.logLevelStart("Solitaire", "GameScreen", null);

        // The board view runs its own restart transition first; the new Game is created and dealt
        // only in the callback.
        gameView.restartGame(new Runnable()
        {
            @Override
            public void run()
            {
                startGame();
                gameView.startAnimation();
            }
        });
    }

    private void doButtonUndo()
    {
        if (gameView.undo())
        {
            MediaUtils.play(MediaUtils.SoundType.UNDO);
            // Undo counts as activity, so the auto-hint countdown starts again from now.
            game.autoHintTimer = game.getGameTime();

            // An undo can make auto-complete impossible again, so an expanded button is rechecked
            // shortly after and may slide back into the bar.
            if (_isExpanded)
            {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        checkAutoComplete();
                    }
                }, 200);
            }

            WMAnalyticsManager.sendEvent("helps", "undo");
        }
    }

    private void doButtonHint(boolean isAuto)
    {
        if (_hintEnabled)
        {
            _hintEnabled = false;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    _hintEnabled = true;
                }
            }, 1000);

            // isAuto tells the board whether the hint came from the idle timer or from the button.
            gameView.performHint(isAuto);

            // Resetting the timer here also keeps the auto hint from firing again on each
            // following clock tick.
            game.autoHintTimer = game.getGameTime();

            WMAnalyticsManager.sendEvent("helps", "hint");
        }
    }

    private void doButtonOptions()
    {
        // The guard avoids opening a second pause dialog; the clock stays paused until
        // onPauseDialogClosed resumes it.
        if (!PauseDialog.isOpen)
        {
            pauseGameTime();
            new PauseDialog(this).showDialog(this);
        }
    }

    public void doButtonRestartGame(boolean enforcingNewGame)
    {
        // Interaction stays off until gameStarted. If a full-screen ad opens, the restart is
        // deferred to adDidHide; otherwise it runs now.
        _interactionEnabled = false;

        if (WMAdManager.shouldShowAd(this, WMSuperAd.WMAdsLocation.FullScreenDefault) && WMAdManager.showFullScreenAdsWithDelegate(this, WMSuperAd.WMAdsLocation.FullScreenDefault))
        {
            return;
        }

        restartGame();
    }

    private void doButtonAutoComplete()
    {
        gameView.autoComplete();
    }

    @Override
    public void onBackPressed()
    {
        doButtonOptions();
    }
    @Override
    public void doButtonBack()
    {
        doButtonOptions();
    }

    public void doButtonExitGame(boolean resetStats)
    {
        _isTimerRunning = false;
        _interactionEnabled = false;

        // Flags the main screen to show an ad after this screen closes.
        MainScreenActivity.shouldShowAd = true;
        finish();
    }

    @Override
    protected void doOrientationChanges(boolean portrait)
    {
        // The 500 ms delay lets the new layout settle before the board is resized.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                updateRotation();
            }
        }, 500);
    }

    @Override
    protected String getLayoutFolder()
    {
        return "";
    }
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_game;
    }

    private void updateRotation()
    {
        if (gameView != null)
        {
            // After the deal, the board is shrunk for the bar again and relaid out with a 200 ms
            // animation. Before the deal, while isRunning holds, this retries every 500 ms.
            if (didStart)
            {
                game.autoHintTimer = game.getGameTime();

                if (findViewById(R.id.bottomBarContainer).getHeight() > 0)
                {
                    float viewHeight = findViewById(R.id.bottomBarContainer).getHeight();
                    gameView.reduceContentSizeBy(1.5f * viewHeight - viewHeight, false);
                }

                gameView.updateOnRotationWithDuration(200);
            }
            else if (isRunning)
            {
                game.autoHintTimer = game.getGameTime();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateRotation();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void gameStarted()
    {
        // The Game reports the deal is done, so buttons and board touches are enabled and the win
        // effect may run again.
        _interactionEnabled = true;
        _didMakeAnimation = false;
        gameView.setEnabled(true);

        didStart = true;
    }

    @Override
    public void gameWon()
    {
        WMAnalyticsManager.logLevelEnd("Solitaire", (int) game.getPoints(), true, false, null);
        gameWonOperations();
    }

    @Override
    public void gameWonAnimation()
    {
        if (_didMakeAnimation)
        {
            return;
        }

        // Input and the clock stop for the celebration. The clock chain ends at its next tick.
        _interactionEnabled = false;
        _isTimerRunning = false;
        _didMakeAnimation = true;
        MediaUtils.play(MediaUtils.SoundType.POINTS_GROWING);

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        Random random = new Random();
        long count = 0;

        int explosions;

        // Tablets get 40 bursts 50 ms apart and phones 20 bursts 100 ms apart. Both span about two
        // seconds: the last burst starts at 1,950 ms or 1,900 ms.
        if (getResources().getBoolean(R.bool.isTablet))
        {
            explosions = 40;
        }
        else
        {
            explosions = 20;
        }

        long inc;

        if (getResources().getBoolean(R.bool.isTablet))
        {
            inc = 50;
        }
        else
        {
            inc = 100;
        }

        for (int i = 0; i < explosions; i++)
        {
            // Each burst gets a random x across the screen width, shifted by the board's x, and a
            // random y in the upper half of the screen.
            delayExplosion(random.nextInt(screenSize.x) + gameView.getX(), random.nextInt((int) (screenSize.y * 0.5f)), count);
            count += inc;
        }

        // The animated points label starts at its configured size and fades in over 100 ms.
        // scoreUpdated grows it while it is visible.
        findViewById(R.id.animatedPointsTextView).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.animatedPointsTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.finalAnimatedLabelStartTextSize));
        findViewById(R.id.animatedPointsTextView).setAlpha(1f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(100);
        findViewById(R.id.animatedPointsTextView).startAnimation(alphaAnimation);

        Handler handler = new Handler();
        // After two seconds the label fades out over 500 ms, then is hidden and emptied, which
        // ends scoreUpdated's growth effect.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        findViewById(R.id.animatedPointsTextView).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.animatedPointsTextView)).setText("");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                findViewById(R.id.animatedPointsTextView).startAnimation(alphaAnimation);
            }
        }, 2000);
    }

    private void delayExplosion(float x, float y, long delay)
    {
        // A zero delay explodes at once, so the first burst is not deferred through the handler.
        if (delay == 0)
        {
            explode(x, y);
        }
        else
        {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    explode(x, y);
                }
            }, delay);
        }
    }

    private void explode(float x, float y)
    {
        for (int drawableId : drawableIds)
        {
            // Each of the four systems has up to 50 particles of 750 ms life, with random scale
            // and speed, and a 300 ms decelerating fade. It emits from (x, y) for 500 ms.
            new ParticleSystem(this, 50, drawableId, 750)
                    .setScaleRange(0.10f, 0.50f)
                    .setSpeedRange(0.10f, 0.30f)
                    .setAcceleration(0.0010f, 90)
                    .setFadeOut(300, new DecelerateInterpolator())
                    .emit((int) x, (int) y, 10, 500);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void scoreUpdated(final Runnable block)
    {
        ((TextView) findViewById(R.id.pointsTextView)).setText(App.getLocalizedString(R.string.points) + ": " + Utils.formatNumber(game.getPoints()));

        // The growth effect applies only while the win label is showing. Otherwise only the bar
        // label changes and block is never run.
        if (findViewById(R.id.animatedPointsTextView).getVisibility() == View.VISIBLE)
        {
            findViewById(R.id.animatedPointsTextView).clearAnimation();
            findViewById(R.id.animatedPointsTextView).setAlpha(1f);

            // Grows the font by 2 dp, converted to pixels with the screen density, over 100 ms;
            // the number shown switches to the new score halfway through.
            FontSizeAnimation animation = new FontSizeAnimation((TextView) findViewById(R.id.animatedPointsTextView),
                    Utils.formatNumber(game.getPoints()),
                    2f * getResources().getDisplayMetrics().density, 100);

            if (block != null)
            {
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        Handler handler = new Handler();
                        // block runs 100 ms after the 100 ms animation's length, counted from its
                        // start, so about 200 ms after it begins.
                        handler.postDelayed(block, animation.getDuration() + 100);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) { }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                });
            }

            findViewById(R.id.animatedPointsTextView).startAnimation(animation);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void movementsUpdated()
    {
        ((TextView) findViewById(R.id.movesTextView)).setText(App.getLocalizedString(R.string.movements) + ": " + Utils.formatNumber(game.getMovements()));

        // The check is delayed 200 ms, presumably so the board finishes applying the move first.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                checkAutoComplete();
            }
        }, 200);

        // The clock starts the first time the move count exceeds 1. The start time is reset to
        // now, so time before that move is not counted.
        if (game.getMovements() > 1 && !_didStartTime)
        {
            _didStartTime = true;
            PreferencesManager.saveValue(PreferencesManager.PREF_GAME_START_TIME, System.currentTimeMillis());
            _isTimerRunning = true;
            updateGameTime();
        }
    }

    public void checkAutoComplete()
    {
        View settingsButton = findViewById(R.id.settingsButton);

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        // The expanded frame is recomputed because the screen or bar may have changed size since
        // the last layout pass.
        RectF upExpandedFrame = new RectF(screenSize.x / 2f - settingsButton.getWidth() / 2f, findViewById(R.id.bottomBarContainer).getY() - settingsButton.getHeight() - 10, settingsButton.getWidth(), settingsButton.getHeight());

        if (_upExpandedFrame == null || !_upExpandedFrame.equals(upExpandedFrame))
        {
            _upExpandedFrame = new RectF(upExpandedFrame);
        }

        boolean canComplete = gameView.canAutoComplete();

        // The button slides only when canAutoComplete disagrees with _isExpanded, so repeated
        // checks with no change do nothing. The slide uses _upOriginalFrame, which the layout
        // listener sets before the first game starts.
        if (canComplete && !_isExpanded)
        {
            // Set before the 300 ms slide starts and cleared in onAnimationEnd, so layout passes
            // during the slide leave the button alone.
            _isAnimatingExpand = true;
            _isExpanded = true;

            MediaUtils.play(MediaUtils.SoundType.AUTO_COMPLETE);

            MoveAnimationView animation = new MoveAnimationView(findViewById(R.id.autocompleteButton), _upOriginalFrame, _upExpandedFrame, 300);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    _isAnimatingExpand = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            findViewById(R.id.autocompleteButton).startAnimation(animation);
        }
        else if (!canComplete && _isExpanded)
        {
            _isAnimatingExpand = true;
            _isExpanded = false;

            MoveAnimationView animation = new MoveAnimationView(findViewById(R.id.autocompleteButton), _upExpandedFrame, _upOriginalFrame, 300);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    _isAnimatingExpand = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            findViewById(R.id.autocompleteButton).startAnimation(animation);
        }
    }

    /**
     * Game Won Operations
     */
    public void gameWonOperations()
    {
        // Board and buttons are disabled before the final dialog opens. The dialog's NEW_GAME or
        // QUIT choice returns through onFinalScreenDialogClosed.
        _interactionEnabled = false;
        gameView.setEnabled(false);

        // The finished game's time is handed to the stats manager as a best-time candidate.
        StatsManager.setBestTime(game.getGameTime());

        new FinalScreenDialog(this, game).showDialog(this);
    }

    @Override
    public void onPauseDialogClosed(PauseDialog.PauseAction action)
    {
        // The clock resumes first, so NEW_GAME and QUIT start from a normal running state; closing
        // without a choice just continues the game.
        resumeGameTime();

        switch (action)
        {
            case NEW_GAME:
                doButtonRestartGame(false);
                break;

            case QUIT:
                // Quitting from the pause menu is logged as a quit with the current points.
                WMAnalyticsManager.logLevelEnd("Solitaire", (int) game.getPoints(), false, true, null);
                doButtonExitGame(true);
                break;
        }
    }

    @Override
    public void onFinalScreenDialogClosed(FinalScreenDialog.FinalScreenAction action)
    {
        switch (action)
        {
            case NEW_GAME:
                // The final screen passes true for enforcingNewGame and false for resetStats,
                // whereas the pause menu passes false and true.
                doButtonRestartGame(true);
                break;

            case QUIT:
                doButtonExitGame(false);
                break;
        }
    }

    @Override
    public Activity getActivity()
    {
        return GameActivity.this;
    }

    @Override
    public void adDidHide()
    {
        // Called after the full-screen ad from doButtonRestartGame closes; this is where that
        // deferred restart happens.
        restartGame();
    }

    @Override
    public void adDidShow() { }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // The superclass handles the change first; here only the three-card-draw and left-handed
        // settings relayout the board.
        super.onSharedPreferenceChanged(sharedPreferences, key);

        switch (key)
        {
            case PreferencesManager.USER_PREFS_SETTINGS_THREE_CARD_DRAW:
            case PreferencesManager.USER_PREFS_SETTINGS_LEFT_HANDED:
            {
                try
                {
                    gameView.updateLayout();
                }
                catch (Exception e)
                {
                    // A failed relayout is printed and ignored, so changing a setting cannot crash
                    // this screen.
                    e.printStackTrace();
                }
            }break;
        }
    }

    /* animations */

    class FontSizeAnimation extends Animation
    {
        /**
         * Grows a text view's font linearly from its current pixel size and swaps its text once,
         * when half the animation has passed.
         */
        final TextView view;
        final float    beginFont;
        final String   endText;
        final float    incFont;

        /**
         * Makes the text swap happen once, even though applyTransformation runs on every frame
         * past the halfway point.
         */
        boolean didChangeText = false;

        public FontSizeAnimation(TextView view, String finalText, float incFont, long duration)
        {
            this.view 		= view;
            this.beginFont  = view.getTextSize();
            this.endText    = finalText;
            this.incFont    = incFont;
            setDuration(duration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // Size is start plus incFont times progress. Starting at 60 px with incFont 6,
            // progress 0.5 gives 63 px and the end gives 66 px.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, beginFont + (incFont * interpolatedTime));

            if (!didChangeText && interpolatedTime >= 0.5f)
            {
                didChangeText = true;
                view.setText(endText);
            }
        }
    }
    /**
     * Moves and resizes a view between two frames. Each frame's right and bottom hold width and
     * height, as in _upOriginalFrame and _upExpandedFrame.
     */
    class MoveAnimationView extends Animation
    {
        final View 		view;
        final float     beginX;
        final float     beginY;
        final float     beginW;
        final float     beginH;
        final float 	deltaX;
        final float 	deltaY;
        final float     deltaW;
        final float     deltaH;

        public MoveAnimationView(View view, RectF begin, RectF end, long duration)
        {
            this.view = view;

            // right and bottom are read as width and height, not as edges.
            this.beginX = begin.left;
            this.beginY = begin.top;
            this.beginW = begin.right;
            this.beginH = begin.bottom;

            // Deltas from the start frame, so each step interpolates as begin
            // plus delta times progress.
            this.deltaX   = end.left   - beginX;
            this.deltaY   = end.top    - beginY;
            this.deltaW   = end.right  - beginW;
            this.deltaH   = end.bottom - beginH;

            setDuration(duration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // A card view is moved through its own updateFrame. Any other view has its layout size
            // and its x and y set on each frame.
            if (view instanceof CardView)
            {
                ((CardView) view).updateFrame(beginX + (deltaX * interpolatedTime), beginY + (deltaY * interpolatedTime), (int) (beginW + (deltaW * interpolatedTime)), (int) (beginH + (deltaH * interpolatedTime)));
            }
            else
            {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width  = (int) (beginW + (deltaW * interpolatedTime));
                params.height = (int) (beginH + (deltaH * interpolatedTime));
                // setLayoutParams triggers a new layout, so the size change takes effect on this
                // frame.
                view.setLayoutParams(params);
                view.setX(beginX + (deltaX * interpolatedTime));
                view.setY(beginY + (deltaY * interpolatedTime));
            }
        }
    }
}
