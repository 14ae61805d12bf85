/*
 * Base class for Robolectric tests that drive the app through its screens as a user would.
 * startMain builds the launcher. startGame clicks Play there and builds GameActivity from the
 * recorded intent, so the game is always reached through the main screen. Touches go to the
 * GameView in board coordinates, shifted by the board child's position. Each action is followed by
 * an idle on the main looper so posted work and animations finish. Reflection reaches private
 * state: the game, the dialogs' open flags and the sound pool, to check which sounds played.
 */
package pt.wm.classicsolitaire;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import pt.wm.classicsolitaire.classes.utils.MediaUtils;
import pt.wm.classicsolitaire.game.Card;
import pt.wm.classicsolitaire.game.CardRank;
import pt.wm.classicsolitaire.game.CardSuit;
import pt.wm.classicsolitaire.game.Game;
import pt.wm.classicsolitaire.views.game.CardView;
import pt.wm.classicsolitaire.views.game.GameView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does and drives it: taps, drags, time passing.
 */
public abstract class AppTestSupport {
    /**
     * Filled by startMain and startGame. startGame reuses an existing main controller, so a test
     * that opened the main screen plays from that same instance.
     */
    protected ActivityController<MainScreenActivity> mainController;
    protected ActivityController<GameActivity> gameController;

    @Before
    public void resetProcessState() throws Exception {
        // Statics outlive a test within one JVM; a fresh process would start with these.
        MainScreenActivity.shouldShowAd = false;
        // Each of these dialog classes holds a static isOpen flag, which must start false as it
        // would in a new process.
        for (String dialog : new String[]{"PauseDialog", "SettingsDialog", "StatsDialog", "LanguageDialog", "CardsDialog", "FinalScreenDialog", "PopUp"}) {
            // Class.forName and getDeclaredField throw when a name is wrong, which fails every
            // test at setup.
            Field open = Class.forName("pt.wm.classicsolitaire.views.dialogs." + dialog).getDeclaredField("isOpen");
            open.setAccessible(true);
            open.setBoolean(null, false);
        }
    }

    protected static void idle(long ms) {
        // Runs everything posted to the main looper within the next ms milliseconds of simulated
        // time, animation frames included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected MainScreenActivity startMain() {
        // setup takes the activity through create, start, postCreate and resume, and makes it
        // visible.
        mainController = Robolectric.buildActivity(MainScreenActivity.class).setup();
        idle(500);
        return mainController.get();
    }

    /**
     * Play on the main screen, then the deal.
     */
    protected GameActivity startGame() {
        MainScreenActivity main = mainController == null ? startMain() : mainController.get();
        main.findViewById(R.id.playButton).performClick();
        // Robolectric records started activities instead of running them, so the game is built
        // from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        gameController = Robolectric.buildActivity(GameActivity.class, intent).setup();
        // Idles for 3000 ms so the deal can finish before a test reads card positions.
        idle(3000);
        return gameController.get();
    }

    protected static Game game(GameActivity activity) throws Exception {
        // Reads GameActivity's private game field by name.
        Field field = GameActivity.class.getDeclaredField("game");
        field.setAccessible(true);
        return (Game) field.get(activity);
    }

    protected static GameView gameView(Activity activity) {
        return activity.findViewById(R.id.solitaireView);
    }

    protected static String text(Object holder, int id) {
        View view = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((Dialog) holder).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static CardView viewOf(GameView gameView, Card card) {
        // Child 1 of the GameView is taken to be the board holding the card views; child 0 holds
        // the stock's place (see tapStock).
        View content = gameView.getChildAt(1);
        for (int i = 0; i < ((android.view.ViewGroup) content).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) content).getChildAt(i);
            // Matching is by identity, so the view must hold this exact Card object; if none does,
            // the result is null.
            if (child instanceof CardView && ((CardView) child).getCard() == card) {
                return (CardView) child;
            }
        }
        return null;
    }

    private static void touch(GameView gameView, int action, float x, float y) {
        View content = gameView.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent takes the GameView's own coordinates, so board coordinates are
        // shifted by the board's offset inside it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x + content.getX(), y + content.getY(), 0);
        gameView.dispatchTouchEvent(event);
        // Recycling returns the event to the pool once it has been dispatched.
        event.recycle();
    }

    /**
     * A tap on the middle of a view of the game board (a card, or the stock's place).
     */
    protected static void tap(GameView gameView, View view) {
        // Idles 1500 ms afterwards so work started by the tap can run.
        tap(gameView, view, 1500);
    }

    protected static void tap(GameView gameView, View view, long thenIdle) {
        // The middle is taken in the view's parent's coordinates, which touch then shifts by the
        // board's position.
        float x = view.getX() + view.getWidth() / 2f;
        float y = view.getY() + view.getHeight() / 2f;
        touch(gameView, MotionEvent.ACTION_DOWN, x, y);
        touch(gameView, MotionEvent.ACTION_UP, x, y);
        idle(thenIdle);
    }

    protected static void tapStock(GameView gameView) {
        // The first child of GameView child 0 is the stock's place.
        tap(gameView, ((android.view.ViewGroup) gameView.getChildAt(0)).getChildAt(0));
    }

    /**
     * Drags a card from its middle to the middle of another view.
     */
    protected static void drag(GameView gameView, View from, View to) {
        float x = from.getX() + from.getWidth() / 2f;
        float y = from.getY() + from.getHeight() / 2f;
        float toX = to.getX() + to.getWidth() / 2f;
        float toY = to.getY() + to.getHeight() / 2f;
        touch(gameView, MotionEvent.ACTION_DOWN, x, y);
        // Sends down, waits, moves to the midpoint, then to the target, waits, then lifts. The
        // gesture crosses the distance in two steps rather than one jump.
        idle(100);
        touch(gameView, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(gameView, MotionEvent.ACTION_MOVE, toX, toY);
        idle(400);
        touch(gameView, MotionEvent.ACTION_UP, toX, toY);
        idle(1500);
    }

    /**
     * A finger down and up on a view, as on a toggle that changes when pressed.
     */
    protected static void press(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Coordinates are local to the view, at its middle, because the event goes straight to
            // the view rather than through the board.
            MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(500);
    }

    protected static Card top(Game game, int column) {
        ArrayList<Card> cards = game.tableau.get(column);
        // An empty column throws IndexOutOfBoundsException.
        return cards.get(cards.size() - 1);
    }

    /**
     * Gives a column's face-up top card another rank and suit, so a test can set up the board.
     */
    protected static Card setTop(Game game, int column, CardRank rank, CardSuit suit) {
        Card card = top(game, column);
        // Changes the model only; nothing here redraws the CardView that shows this card.
        card.rank = rank;
        card.suit = suit;
        return card;
    }

    protected static boolean wasPlayed(int rawId) throws Exception {
        // Reads MediaUtils' private static pool; shadowOf needs it to be non-null.
        Field field = MediaUtils.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(null)).wasResourcePlayed(rawId);
    }

    protected static void clearPlayed() throws Exception {
        Field field = MediaUtils.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        // Clears the record, so a later wasPlayed sees only sounds played after this call.
        shadowOf((SoundPool) field.get(null)).clearPlayed();
    }
}
