/*
 * Follows the background music through the main activity's lifecycle, a screen-off broadcast and
 * the settings music toggle. It then checks that card sounds in a game obey the sound preference.
 * MediaUtils.isPlayingBg is read after each step, and each step is followed by an idle.
 */
package pt.wm.classicsolitaire;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import pt.wm.classicsolitaire.classes.manager.PreferencesManager;
import pt.wm.classicsolitaire.classes.utils.MediaUtils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * In a class of its own: MediaUtils starts once per process and listens to that process's
 * preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundAndMusicTest extends AppTestSupport {

    /**
     * Runs before each test so the media player shadow knows a length for any sound file it is
     * given.
     */
    @Before
    public void audioDecoder() {
        // The host plays any media file as two seconds of sound.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void musicPlaysWhileTheAppIsInFrontAndEffectsFollowTheSoundSetting() throws Exception {
        MainScreenActivity main = startMain();
        assertTrue(MediaUtils.isPlayingBg);

        // Stopping the activity stops the music, and restarting it brings the music back.
        mainController.pause().stop();
        idle(500);
        assertFalse(MediaUtils.isPlayingBg);
        mainController.restart().start().resume();
        idle(500);
        assertTrue(MediaUtils.isPlayingBg);

        // A screen-off broadcast also stops the music, and the next pause and resume start it
        // again.
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(500);
        assertFalse(MediaUtils.isPlayingBg);
        mainController.pause().resume();
        idle(500);
        assertTrue(MediaUtils.isPlayingBg);

        main.findViewById(R.id.settingsButton).performClick();
        idle(500);
        Dialog settings = latestDialog();
        press(settings.findViewById(R.id.musicButton));
        assertFalse(MediaUtils.isPlayingBg);
        press(settings.findViewById(R.id.musicButton));
        assertTrue(MediaUtils.isPlayingBg);
        settings.findViewById(R.id.closeButton).performClick();
        idle(1000);

        // A game started from here plays the drop sound on a stock tap only while sound is
        // allowed.
        GameActivity activity = startGame();
        clearPlayed();
        tapStock(gameView(activity));
        assertTrue(wasPlayed(R.raw.card_drop_2));
        PreferencesManager.setCanPlaySound(false);
        clearPlayed();
        tapStock(gameView(activity));
        assertFalse(wasPlayed(R.raw.card_drop_2));
    }
}
