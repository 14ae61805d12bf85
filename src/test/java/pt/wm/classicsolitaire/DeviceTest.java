/*
 * Robolectric tests of behaviour tied to the device: what the preferences file holds, the
 * orientation requested for each screen size, re-layout on rotation, and the crash screen. The
 * crash test installs a security manager that turns System.exit into an exception. This lets the
 * library's restart run without ending the test JVM, and the previous manager is put back
 * afterwards.
 */
package pt.wm.classicsolitaire;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.security.Permission;

import pt.wm.classicsolitaire.classes.manager.PreferencesManager;
import pt.wm.classicsolitaire.classes.manager.StatsManager;
import pt.wm.classicsolitaire.game.Game;
import pt.wm.classicsolitaire.views.game.GameView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Storage, screen size and rotation, and the crash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends AppTestSupport {

    @Test
    public void settingsAndStatsAreKeptEncryptedAndAnUnreadableValueFallsBackToItsDefault() throws Exception {
        startMain();
        PreferencesManager.setIsThreeCardDraw(true);
        StatsManager.setBestGame(1234);
        mainController.pause().stop().destroy();

        SharedPreferences file = RuntimeEnvironment.getApplication().getSharedPreferences("wm_classic_solitaire_user_prefs", 0);
        // The raw stored value is read directly. It must be present, yet the plain number must not
        // appear in it.
        assertFalse(file.getString(PreferencesManager.USER_PREFS_SETTINGS_THREE_CARD_DRAW, "").isEmpty());
        assertFalse(file.getString("user_prefs_stats_best_game", "").contains("1234"));

        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        main.findViewById(R.id.settingsButton).performClick();
        idle(500);
        // The settings dialog marks three-card draw as chosen with a fully opaque icon, so an
        // alpha of 255 shows the setting survived the new screen.
        assertEquals(255, ((android.widget.ImageButton) latestDialog().findViewById(R.id.threeCardsButton)).getDrawable().getAlpha());
        assertEquals(1234, StatsManager.getBestGame());

        // A stored value that cannot be read back must give the default 0 rather than throw.
        file.edit().putString("user_prefs_stats_total_games", "not a number").commit();
        assertEquals(0, StatsManager.getTotalGames());
    }

    @Test
    public void aPhoneKeepsPortrait() {
        // Under the default qualifiers, a phone-sized screen, the launcher asks for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, startMain().getRequestedOrientation());
    }

    /**
     * The sw600dp qualifier presents a tablet, which should request FULL_SENSOR instead of
     * portrait.
     */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h900dp")
    public void aTabletFollowsTheSensorAndTurningReLaysTheGameAndTheOpenDialog() throws Exception {
        GameActivity activity = startGame();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
        Game game = game(activity);
        GameView gameView = gameView(activity);
        // The same view object is checked after rotation, so the card's view must survive and
        // move.
        View lastColumnTop = viewOf(gameView, top(game, 6));
        float portraitX = lastColumnTop.getX();
        activity.findViewById(R.id.settingsButton).performClick();
        idle(500);
        Dialog settings = latestDialog();
        View closeBefore = settings.findViewById(R.id.closeButton);

        // Switches the qualifiers to landscape; configurationChange then applies them to the
        // running activity.
        RuntimeEnvironment.setQualifiers("w900dp-h600dp-land");
        gameController.configurationChange();
        idle(3000);
        // The tolerance is 1 pixel, so the card must move further than that.
        assertNotEquals(portraitX, lastColumnTop.getX(), 1f);
        // A different close button shows that the open dialog rebuilt its layout for the new
        // orientation instead of keeping its old views.
        assertNotSame(closeBefore, settings.findViewById(R.id.closeButton));
    }

    /**
     * Refuses to end the process; left uninstrumented, since the host calls it while binding.
     */
    @DoNotInstrument
    private static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // The exception unwinds out of System.exit before the process can end.
            throw new SecurityException("the process would end here");
        }
    }

    private static void withoutExit(Runnable action) {
        // The previous manager is restored in finally, so later tests are unaffected even when the
        // action throws something else.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            action.run();
        } catch (SecurityException expected) {
            // The library ends the process after starting the next screen.
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashScreenWhoseButtonStartsTheAppAgain() {
        startMain();
        // Hands the exception straight to the default handler, as the runtime would for an
        // uncaught one. The test then expects an intent for CrashActivity.
        withoutExit(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("test crash")));
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());

        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        assertEquals("Something went wrong and the game had to stop.", text(screen, R.id.crashMessageTextView));
        withoutExit(() -> screen.findViewById(R.id.restartButton).performClick());
        assertEquals(MainScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Restarting also finishes the crash screen, not only starts the launcher.
        assertTrue(screen.isFinishing());
    }
}
