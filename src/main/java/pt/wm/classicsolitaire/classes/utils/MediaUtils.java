/*
 * Plays short game sound effects from a SoundPool and a looping background track through one
 * shared MediaPlayer, each gated by user preferences. All state is static: the pool and its sound
 * IDs are loaded when the class initializes, backgroundMP is built lazily by playBg and released
 * by stopBg, and isPlayingBg records whether music should be running. The single private instance
 * listens for preference changes, to start or stop music on app open/close and on the music
 * setting. It also serves as the player's error listener, which swaps in a fresh player.
 */
package pt.wm.classicsolitaire.classes.utils;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import pt.wm.classicsolitaire.R;
import pt.wm.classicsolitaire.classes.App;
import pt.wm.classicsolitaire.classes.manager.PreferencesManager;

public class MediaUtils implements SharedPreferences.OnSharedPreferenceChangeListener, MediaPlayer.OnErrorListener {
    private static boolean wasPlayingBeforePreferencesChanges = false;
    private static MediaPlayer backgroundMP = null;
    /**
     * Must be declared before soundPool: static fields initialize in order, and loadSoundPool
     * writes into this map.
     */
    private static final SparseIntArray soundIds = new SparseIntArray();
    public static boolean isPlayingBg = false;
    public static boolean wasPlaying = false;
    /**
     * Built during class initialization, so all ten clips start loading the first time the class
     * is used.
     */
    private static final SoundPool soundPool = loadSoundPool();
    /**
     * Created last, after the pool exists. Its constructor registers the preference listener once.
     */
    private static final MediaUtils _instance = new MediaUtils();

    /**
     * Allows up to 15 simultaneous streams on the music stream. Each load returns a pool sound ID,
     * stored under the SoundType value so play can look it up. SoundPool loads asynchronously, so
     * a sound played right after startup may not be ready yet.
     */
    private static SoundPool loadSoundPool() {
        SoundPool soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
        soundIds.put(SoundType.AUTO_COMPLETE.getValue(), soundPool.load(App.getContext(), R.raw.autocomplete_game_2, 1));
        soundIds.put(SoundType.CARD_DROP.getValue(), soundPool.load(App.getContext(), R.raw.card_drop_2, 1));
        soundIds.put(SoundType.CARD_WRONG.getValue(), soundPool.load(App.getContext(), R.raw.card_wrong_2, 1));
        soundIds.put(SoundType.CARDS_DISTRIBUTION.getValue(), soundPool.load(App.getContext(), R.raw.cards_distribution_single_2, 1));
        soundIds.put(SoundType.CIRCLE_FLIP.getValue(), soundPool.load(App.getContext(), R.raw.main_circle_flip_2, 1));
        soundIds.put(SoundType.CLOSE_MENU.getValue(), soundPool.load(App.getContext(), R.raw.close_game_menu_2, 1));
        soundIds.put(SoundType.HINT.getValue(), soundPool.load(App.getContext(), R.raw.hint_2, 1));
        soundIds.put(SoundType.OPEN_MENU.getValue(), soundPool.load(App.getContext(), R.raw.open_game_menu_2, 1));
        soundIds.put(SoundType.POINTS_GROWING.getValue(), soundPool.load(App.getContext(), R.raw.points_growing_2, 1));
        soundIds.put(SoundType.UNDO.getValue(), soundPool.load(App.getContext(), R.raw.undo_2, 1));
        return soundPool;
    }

    /**
     * Each value is the key for its clip in soundIds, so the values must stay distinct.
     */
    public enum SoundType {
        AUTO_COMPLETE(0), // autocomplete_game_2
        CARD_DROP(1), // card_drop_2
        CARD_WRONG(2), // card_wrong_2
        CARDS_DISTRIBUTION(3), // cards_distribution_single_2
        CIRCLE_FLIP(4), // main_circle_flip_2
        CLOSE_MENU(5), // close_game_menu_2
        HINT(6), // hint_2
        OPEN_MENU(7), // open_game_menu_2
        POINTS_GROWING(8), // points_growing_2
        UNDO(9); // undo_2
        int value;

        SoundType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Empty, but calling any static method initializes the class, which loads the sounds and
     * registers the listener.
     */
    public static void init() {

    }

    private MediaUtils() {
        PreferencesManager.registerOnSharedPreferenceChangeListener(this);
    }

    public static int play(SoundType id) {
        return play(id, 1);
    }

    /**
     * Maps the enum to the sound ID stored by loadSoundPool, then plays it. The result is a stream
     * ID, or -1 when nothing is played.
     */
    public static int play(SoundType id, int priority) {
        int soundID = soundIds.get(id.getValue());
        return soundID != -1
                ? play(soundID, priority)
                : -1;
    }

    public static void playClick() {
    }

    public static int play(int soundID) {
        return play(soundID, 1);
    }

    /**
     * Returns -1 when sound is turned off in preferences. Otherwise it plays at full volume on
     * both channels, once (loop 0), at normal rate (1.0).
     */
    public static int play(int soundID, int priority) {
        if (!PreferencesManager.canPlaySound()) {
            return -1;
        }

        float streamVolume = 1.0f;

        return soundPool.play(soundID, streamVolume, streamVolume, priority, 0, 1.0f);
    }

    /**
     * -1 is the not-played marker from play, so there is no stream to stop.
     */
    public static void cancelSound(int streamID) {
        if (streamID != -1) {
            try {
                soundPool.stop(streamID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public static synchronized void playBg() {
        playBg(0);
    }

    /**
     * retryCount bounds recursion when setVolume fails: calls 0 through 5 may each rebuild the
     * player, so there are at most six attempts before giving up.
     */
    public static synchronized void playBg(int retryCount) {
        // Already playing, so no second player is created and the music is not restarted.
        if (isPlayingBg) {
            return;
        }

        if (!PreferencesManager.canPlayMusic()) {
            return;
        }

        try {
            if (backgroundMP == null) {
                backgroundMP = MediaPlayer.create(App.getContext(), R.raw.background_music);

                // MediaPlayer.create may return null; try once more before giving up
                if (backgroundMP == null) {
                    backgroundMP = MediaPlayer.create(App.getContext(), R.raw.background_music);
                    if (backgroundMP == null) {
                        return;
                    }
                }

                // If the player fails later, onError replaces it. Looping keeps the track running
                // until it is paused or stopped.
                backgroundMP.setOnErrorListener(_instance);
                backgroundMP.setLooping(true);
            }

            float streamVolume = 1.0f;
            try {
                backgroundMP.setVolume(streamVolume, streamVolume);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Releasing and clearing the player makes the retry build a new one.
                stopBg();
                if (retryCount < 5) {
                    playBg(retryCount + 1);
                }
                return;
            }

            // A player left by pauseBg or onError is reused here, so a paused track resumes rather
            // than restarting.
            backgroundMP.start();

            // Set only after start succeeds. Any exception leaves it false, so a later call tries
            // again.
            isPlayingBg = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopBg() {
        // Cleared first, so the flag reads stopped even if stop throws. The player is released
        // and the field nulled either way.
        isPlayingBg = false;
        try {
            if (backgroundMP == null) {
                return;
            }

            backgroundMP.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        backgroundMP.release();
        backgroundMP = null;
    }

    /**
     * Keeps the paused player so playBg can resume it. If pause throws, the player is released
     * instead. In both cases the flag ends false.
     */
    public static void pauseBg() {
        if (isPlayingBg) {
            try {
                backgroundMP.pause();
            } catch (Exception e) {
                stopBg();
            }
            isPlayingBg = false;
        }
    }

    /**
     * Releases the failed player and builds a new looping one, starting it only if music is meant
     * to be on. Returning true marks the error as handled, so the completion listener is not
     * called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            mp.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            mp.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        MediaPlayer mediaPlayer = MediaPlayer.create(App.getContext(), R.raw.background_music);

        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(App.getContext(), R.raw.background_music);
            if (mediaPlayer == null) {
                return true;
            }
        }
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnErrorListener(this);
        float streamVolume = 1.0f;
        mediaPlayer.setVolume(streamVolume, streamVolume);
        if (isPlayingBg) {
            mediaPlayer.start();
        }
        backgroundMP = mediaPlayer;
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if (key.equals(PreferencesManager.APP_STATE)) {
                // "" + turns the stored value into text, so null becomes "null", which matches
                // neither state.
                String newState = "" + PreferencesManager.getSavedValue(key, "closed");
                if (newState.equals("closed")) {
                    // The OR keeps an earlier true. Two closes in a row would otherwise lose it,
                    // because the first stopBg clears isPlayingBg.
                    wasPlayingBeforePreferencesChanges = isPlayingBg || wasPlaying || wasPlayingBeforePreferencesChanges;
                    stopBg();
                } else if (newState.equals("open") && wasPlayingBeforePreferencesChanges) {
                    wasPlayingBeforePreferencesChanges = false;
                    playBg();
                }
            } else if (key.equals(PreferencesManager.USER_PREFS_SETTINGS_MUSIC)) {
                if (PreferencesManager.canPlayMusic()) {
                    playBg();
                } else {
                    stopBg();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
