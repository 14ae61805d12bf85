/*
 * Checks the main screen and the dialogs opened from it or from a game by clicking through real
 * activities. It reads texts, drawables, preferences, stats, started intents and log lines.
 * Drawables are compared by the resource id Robolectric recorded when it built them. Tracker and
 * ad behaviour is seen only through ShadowLog lines under fixed tags. mainController pauses and
 * resumes the main activity, which is when the deck timer stops and the ad shows.
 */
package pt.wm.classicsolitaire;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import pt.wm.classicsolitaire.classes.manager.PreferencesManager;
import pt.wm.classicsolitaire.classes.manager.StatsManager;
import pt.wm.classicsolitaire.classes.manager.ThemeManager;
import pt.wm.classicsolitaire.game.Card;
import pt.wm.classicsolitaire.game.Game;
import pt.wm.classicsolitaire.views.dialogs.PauseDialog;
import pt.wm.classicsolitaire.views.extended.FlipImageView;
import pt.wm.classicsolitaire.views.extended.StatefulAlphaImageButton;
import pt.wm.classicsolitaire.views.game.GameView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, the menus and the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

    /**
     * Robolectric's drawable shadow keeps the resource id the drawable was created from; this
     * returns that id.
     */
    private static int drawableId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * True when any message logged under tag contains part as a substring. Callers clear ShadowLog
     * first wherever an earlier line could match.
     */
    private static boolean hasLog(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchShowsTheMenuAndTheDeckDesignsFlippingOnATapAndEveryTenSeconds() throws Exception {
        MainScreenActivity main = startMain();
        // The crash library is expected to be set up to open CrashActivity.
        assertEquals(CrashActivity.class, CustomActivityOnCrash.getErrorActivityClass());
        assertEquals("Play", text(main, R.id.playButton));
        assertEquals("Statistics", text(main, R.id.statisticsButton));
        assertEquals("Settings", text(main, R.id.settingsButton));

        // The deck image starts on the first design. A tap flips it to the second within 600 ms
        // and plays the flip sound, and the timer turns it again, so 15 s later it shows the
        // third.
        FlipImageView decks = main.findViewById(R.id.flipImageView);
        assertEquals(R.drawable.cards_0_39, drawableId(decks.getDrawable()));
        decks.performClick();
        idle(600);
        assertEquals(R.drawable.cards_1_39, drawableId(decks.getDrawable()));
        assertTrue(wasPlayed(R.raw.main_circle_flip_2));

        idle(15000);
        assertEquals(R.drawable.cards_2_39, drawableId(decks.getDrawable()));

        // While the main activity is paused, nothing flips for 30 s. After resuming, 11 s bring
        // one more flip, which wraps from the third design back to the first.
        mainController.pause();
        idle(30000);
        assertEquals(R.drawable.cards_2_39, drawableId(decks.getDrawable()));
        mainController.resume();
        idle(11000);
        assertEquals(R.drawable.cards_0_39, drawableId(decks.getDrawable()));
    }

    @Test
    public void thePauseMenuStopsTheClockAndResumesStartsAnewOrQuitsToAnAd() throws Exception {
        GameActivity activity = startGame();
        GameView gameView = gameView(activity);
        // Two stock taps make two moves, so the clock is running before the pause.
        tapStock(gameView);
        tapStock(gameView);
        idle(3000);

        // Back opens the pause dialog, and the game time stays exactly the same through 20 s in
        // it, then grows after resume.
        activity.onBackPressed();
        idle(500);
        assertTrue(PauseDialog.isOpen);
        long stopped = game(activity).getGameTime();
        idle(20000);
        assertEquals(stopped, game(activity).getGameTime());
        latestDialog().findViewById(R.id.resumeButton).performClick();
        idle(2000);
        assertTrue(game(activity).getGameTime() > stopped);

        // New game from the pause menu replaces the Game object with a fresh deal of 24 in the
        // stock.
        Game first = game(activity);
        activity.findViewById(R.id.showOptionsButton).performClick();
        idle(500);
        latestDialog().findViewById(R.id.newGameButton).performClick();
        idle(4000);
        assertNotEquals(first, game(activity));
        assertEquals(24, game(activity).stock.size());

        // Quit finishes the activity and logs Quit=true. The ad only shows once the main activity
        // is paused and resumed, and shouldShowAd is false afterwards.
        ShadowLog.clear();
        activity.findViewById(R.id.showOptionsButton).performClick();
        idle(500);
        latestDialog().findViewById(R.id.quitButton).performClick();
        idle(1000);
        assertTrue(activity.isFinishing());
        assertTrue(hasLog("Answers", "Quit=true"));
        mainController.pause().resume();
        assertTrue(hasLog("WMAdManager", "full-screen ad shown"));
        assertFalse(MainScreenActivity.shouldShowAd);
    }

    @Test
    public void noAdBetweenGamesForPremium() throws Exception {
        GameActivity activity = startGame();
        // Premium is set after the game has started, and no ad shows at the quit that follows.
        PreferencesManager.setIsPremium(true);
        ShadowLog.clear();
        activity.findViewById(R.id.showOptionsButton).performClick();
        idle(500);
        latestDialog().findViewById(R.id.quitButton).performClick();
        idle(1000);
        mainController.pause().resume();
        assertFalse(hasLog("WMAdManager", "full-screen ad shown"));
    }

    @Test
    public void settingsTogglesAreKeptRelayTheGameAndRateAndFeedbackOpenTheirApps() throws Exception {
        GameActivity activity = startGame();
        GameView gameView = gameView(activity);
        // Child 0 of the placeholder group is the stock place. Its x is kept to see it move when
        // the hand setting changes.
        View stock = ((ViewGroup) gameView.getChildAt(0)).getChildAt(0);
        float stockX = stock.getX();

        activity.findViewById(R.id.settingsButton).performClick();
        idle(500);
        Dialog settings = latestDialog();
        // Each press flips one preference from its starting value: sound and music on, auto hints
        // and three-card draw off, left-handed on.
        press(settings.findViewById(R.id.soundsButton));
        assertFalse(PreferencesManager.canPlaySound());
        press(settings.findViewById(R.id.musicButton));
        assertFalse(PreferencesManager.canPlayMusic());
        press(settings.findViewById(R.id.autoHintsButton));
        assertTrue(PreferencesManager.getHasAutoHint());
        press(settings.findViewById(R.id.threeCardsButton));
        assertTrue(PreferencesManager.getIsThreeCardDraw());
        press(settings.findViewById(R.id.leftHandedButton));
        assertFalse(PreferencesManager.getIsLeftHanded());
        idle(1000);
        // Switching hands lays the table out again and moves the stock by more than a pixel.
        assertNotEquals(stockX, stock.getX(), 1f);

        // Rate starts a view intent for the app's store page. Feedback starts a chooser whose
        // wrapped intent is an email send with the system version in its text.
        settings.findViewById(R.id.rateButton).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=pt.wm.classicsolitaire", rate.getDataString());
        settings.findViewById(R.id.feedbackButton).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("System Version: "));
        // With no store app to open the link, Rate leaves the settings as they are.
        shadowOf(activity.getApplication()).checkActivities(true);
        settings.findViewById(R.id.rateButton).performClick();
        assertTrue(settings.isShowing());

        // After the dialog is closed and reopened, the stored values show: sound off, three cards
        // chosen and one card not.
        settings.findViewById(R.id.closeButton).performClick();
        idle(1000);
        activity.findViewById(R.id.settingsButton).performClick();
        idle(500);
        settings = latestDialog();
        assertFalse(isChecked(settings, R.id.soundsButton));
        assertTrue(isChecked(settings, R.id.threeCardsButton));
        assertFalse(isChecked(settings, R.id.oneCardButton));
    }

    /**
     * A selected option is drawn at full alpha, 255, and any other alpha counts as not checked.
     */
    private static boolean isChecked(Dialog dialog, int id) {
        return ((StatefulAlphaImageButton) dialog.findViewById(id)).getDrawable().getAlpha() == 255;
    }

    @Test
    public void aLanguageFlagChangesEveryTextAndTheCurrentOneIsFramedAndOff() throws Exception {
        MainScreenActivity main = startMain();
        main.findViewById(R.id.settingsButton).performClick();
        idle(500);
        Dialog settings = latestDialog();
        settings.findViewById(R.id.languageButton).performClick();
        idle(1000);
        ViewGroup flags = latestDialog().findViewById(R.id.itemsGridview);
        // The grid holds eight flags in the order listed below. The current one, index 3, is
        // disabled, while the others can be picked.
        assertEquals(8, flags.getChildCount());
        // br, de, en_uk, en_us, es, fr, it, pt
        assertFalse(flags.getChildAt(3).isEnabled());
        assertTrue(flags.getChildAt(1).isEnabled());

        // Picking index 1 stores de_DE and retranslates texts already on screen. That covers the
        // main activity and the open settings dialog, whose language button now shows the German
        // flag.
        flags.getChildAt(1).performClick();
        idle(1000);
        assertEquals("de_DE", PreferencesManager.getLanguage());
        assertEquals("Spielen", text(main, R.id.playButton));
        assertEquals("Einstellungen", text(settings, R.id.popupTitleTextView));
        assertEquals(R.drawable.icn_flag_de, drawableId(((ImageView) settings.findViewById(R.id.languageButton)).getDrawable()));

        // When the grid is reopened, the disabled flag is now index 1, and index 3 can be picked
        // again.
        settings.findViewById(R.id.languageButton).performClick();
        idle(1000);
        flags = latestDialog().findViewById(R.id.itemsGridview);
        assertFalse(flags.getChildAt(1).isEnabled());
        assertTrue(flags.getChildAt(3).isEnabled());
    }

    @Test
    public void aCardStyleRedrawsTheTableAndTheSettingsPreviews() throws Exception {
        GameActivity activity = startGame();
        GameView gameView = gameView(activity);
        Game game = game(activity);
        // A face-up top and a face-down card are kept so both faces can be checked after the
        // redraw.
        Card faceUp = top(game, 0);
        Card faceDown = game.tableau.get(6).get(0);

        activity.findViewById(R.id.settingsButton).performClick();
        idle(500);
        Dialog settings = latestDialog();
        settings.findViewById(R.id.cardsStyleButtonContainer).performClick();
        idle(1000);
        ViewGroup styles = latestDialog().findViewById(R.id.itemsGridview);
        assertEquals(6, styles.getChildCount());

        // Index 2 picks the front style and index 5 the back style. The cards on the table and
        // both settings previews then use the chosen resources.
        styles.getChildAt(2).performClick();
        styles.getChildAt(5).performClick();
        idle(500);
        assertEquals(2, ThemeManager.getCardTheme());
        assertEquals("verde", ThemeManager.getBackCardTheme());
        assertEquals(ThemeManager.getCardFront(faceUp.rank.getValue(), faceUp.suit.getValue(), 2), drawableId(viewOf(gameView, faceUp).getDrawable()));
        assertEquals(R.drawable.cartas_00_verde, drawableId(viewOf(gameView, faceDown).getDrawable()));
        assertEquals(R.drawable.cards_2_39, drawableId(((ImageView) settings.findViewById(R.id.frontCardsStyleButton)).getDrawable()));
        assertEquals(R.drawable.cartas_00_verde, drawableId(((ImageView) settings.findViewById(R.id.backCardsStyleButton)).getDrawable()));
    }

    @Test
    public void statisticsShowTotalsAndBestsAndResetOnlyAfterYes() throws Exception {
        MainScreenActivity main = startMain();
        // Stats are written directly and read back through the dialog: 125000 ms is 125 s, shown
        // as 02:05.
        StatsManager.setTotalGames(7);
        StatsManager.setTotalVictories(3);
        StatsManager.setBestTime(125000);

        main.findViewById(R.id.statisticsButton).performClick();
        idle(500);
        Dialog stats = latestDialog();
        assertEquals("7", text(stats, R.id.totalGamesValueTextView));
        assertEquals("3", text(stats, R.id.victoriesValueTextView));
        assertEquals("02:05", text(stats, R.id.bestTimeValueTextView));

        // popUpButton2 answers no and keeps the totals. popUpButton answers yes, zeroes them and
        // refreshes the statistics dialog that is still open.
        stats.findViewById(R.id.resetButton).performClick();
        idle(500);
        assertEquals("Do you want to reset all statistics?", text(latestDialog(), R.id.popupText));
        latestDialog().findViewById(R.id.popUpButton2).performClick();
        idle(500);
        assertEquals(7, StatsManager.getTotalGames());

        stats.findViewById(R.id.resetButton).performClick();
        idle(500);
        latestDialog().findViewById(R.id.popUpButton).performClick();
        idle(500);
        assertEquals(0, StatsManager.getTotalGames());
        assertEquals("0", text(stats, R.id.totalGamesValueTextView));
        assertEquals("00:00", text(stats, R.id.bestTimeValueTextView));
    }

    @Test
    public void backOnTheMainScreenAsksBeforeLeaving() throws Exception {
        MainScreenActivity main = startMain();
        // The same two-button popup guards leaving: popUpButton2 keeps the activity and
        // popUpButton finishes it.
        main.onBackPressed();
        idle(500);
        assertEquals("Do you want to leave the game?", text(latestDialog(), R.id.popupText));
        latestDialog().findViewById(R.id.popUpButton2).performClick();
        idle(500);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle(500);
        latestDialog().findViewById(R.id.popUpButton).performClick();
        idle(500);
        assertTrue(main.isFinishing());
    }

    @Test
    public void screensEventsAndLevelsReachTheTrackers() throws Exception {
        GameActivity activity = startGame();
        // Starting a game logs the main and game screens, and undo, the pause dialog and a new
        // game each add a line. The new game ends the old level with score 0, no success and no
        // quit.
        assertTrue(hasLog("Answers", "contentName=MainScreenActivity"));
        assertTrue(hasLog("WMGAITracker", "screen GameActivity"));
        tapStock(gameView(activity));
        activity.findViewById(R.id.undoButton).performClick();
        idle(1000);
        assertTrue(hasLog("WMGAITracker", "event helps / undo"));
        activity.findViewById(R.id.showOptionsButton).performClick();
        idle(500);
        assertTrue(hasLog("Answers", "contentName=PauseDialog"));
        latestDialog().findViewById(R.id.newGameButton).performClick();
        idle(4000);
        assertTrue(hasLog("Answers", "LevelStart {levelName=Solitaire, From=GameScreen}"));
        assertTrue(hasLog("Answers", "LevelEnd {levelName=Solitaire, score=0, success=false, Quit=false}"));
    }
}
