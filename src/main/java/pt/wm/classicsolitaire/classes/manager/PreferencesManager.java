/*
 * Keeps every app setting in one private SharedPreferences file, turning each value into text,
 * passing it through WMSecurityManager.encryptString and committing it in saveValue, then
 * reversing this in getSavedValue. getSavedValue uses the runtime class of the default value to
 * choose how to parse the text back. The typed getters and setters for premium status, sound,
 * music, handedness, draw mode and hints are thin wrappers over that pair. The language helpers
 * work out a locale tag from the device and store it, so the work is done once. App.getContext()
 * must already be usable before any method here runs.
 */
package pt.wm.classicsolitaire.classes.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.walkme.wmads.WMAdManager;

import java.util.ArrayList;
import java.util.Locale;

import pt.wm.classicsolitaire.classes.App;
import pt.wm.security.WMSecurityManager;

public class PreferencesManager {
    /**
     * The single file that saveValue, getSavedValue, getPreferences and the listener methods all
     * open, so StatsManager and ThemeManager keys share it too.
     */
    private static final String PREFERENCES_NAME = "wm_classic_solitaire_user_prefs";

    public static final String USER_PREFS_IN_APP_IS_PREMIUM = "user_prefs_is_premium";

    public static final String USER_PREFS_SETTINGS_MUSIC = "user_prefs_settings_music";
    public static final String USER_PREFS_SETTINGS_SOUND = "user_prefs_settings_sound";

    public static final String USER_PREFS_SETTINGS_LEFT_HANDED = "user_prefs_settings_left_handed";
    public static final String USER_PREFS_SETTINGS_AUTO_HINT = "user_prefs_settings_auto_hint";
    public static final String USER_PREFS_SETTINGS_THREE_CARD_DRAW = "user_prefs_settings_three_card_draw";

    public static final String PREF_GAME_START_TIME = "pref_game_start_time";
    public static final String PREF_GAME_PAUSE_TIME = "pref_game_pause_time";

    public static final String USER_PREFS_ORIGINAL_LOCALE_CONFIG_COUNTRY = "user_prefs_original_locale_config_country";
    public static final String USER_PREFS_ORIGINAL_LOCALE_CONFIG_LANGUAGE = "user_prefs_original_locale_config_language";

    public static final String APP_STATE = "preferences_app_state";

    public static final String PREF_LANGUAGE = "preferences_language";

    /**
     * Codes that getLanguage and getLanguageShort test against; bare codes sit beside "en_us" and
     * "en_uk", so a bare "en" never matches.
     */
    public static final ArrayList<String> SUPPORTED_LANGUAGES = buildGameLanguages();

    public static void doInit(Context context) {
        // Records the device locale, replacing any earlier record.
        PreferencesManager.saveValue(USER_PREFS_ORIGINAL_LOCALE_CONFIG_LANGUAGE, Locale.getDefault().getLanguage());
        PreferencesManager.saveValue(USER_PREFS_ORIGINAL_LOCALE_CONFIG_COUNTRY, Locale.getDefault().getCountry());
    }

    public static String getOriginalLocale() {
        String country = PreferencesManager.getSavedValue(PreferencesManager.USER_PREFS_ORIGINAL_LOCALE_CONFIG_COUNTRY, "");
        // If nothing is stored, or the stored country is empty, this records the current device
        // country on the spot and returns it.
        if (country.equals("")) {
            PreferencesManager.saveValue(PreferencesManager.USER_PREFS_ORIGINAL_LOCALE_CONFIG_COUNTRY, Locale.getDefault().getCountry());
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    public static String getOriginalLocaleLanguage() {
        String language = PreferencesManager.getSavedValue(PreferencesManager.USER_PREFS_ORIGINAL_LOCALE_CONFIG_LANGUAGE, "");
        if (language.equals("")) {
            PreferencesManager.saveValue(PreferencesManager.USER_PREFS_ORIGINAL_LOCALE_CONFIG_LANGUAGE, Locale.getDefault().getLanguage());
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    private static ArrayList<String> buildGameLanguages() {
        ArrayList<String> languages = new ArrayList<String>();
        languages.add("br");
        languages.add("de");
        languages.add("en_us");
        languages.add("en_uk");
        languages.add("es");
        languages.add("fr");
        languages.add("it");
        languages.add("pt");
        return languages;
    }

    /**
     * Reads the stored text and converts it to the type of defaultValue, so a caller wanting a
     * long must pass 0L rather than 0. A default that is not a String, Float, Integer, Long or
     * Boolean leaves the result null.
     */
    public static <T> T getSavedValue(String key, T defaultValue) {
        T ret = null;
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Object tempDefaultValue = defaultValue;
        // Booleans are stored as "1" or "0", so the default is turned into that form before it is
        // compared and parsed.
        if (defaultValue instanceof Boolean) {
            if ((Boolean) defaultValue)
                tempDefaultValue = "1";
            else
                tempDefaultValue = "0";
        }

        try {
            // A missing key returns the plain default text, which is why the value is decrypted
            // only when it differs from that text; for example, an absent key with default false
            // gives "0" and then false.
            String tempValue = sharedPreferences.getString(key, tempDefaultValue + "");
            if (!tempValue.equals(tempDefaultValue + ""))
                tempValue = WMSecurityManager.decryptString(tempValue);
            if (defaultValue instanceof String)
                ret = (T) tempValue;
            else if (defaultValue instanceof Float)
                ret = (T) ((Float) Float.parseFloat(tempValue));
            else if (defaultValue instanceof Integer)
                ret = (T) ((Integer) Integer.parseInt(tempValue));
            else if (defaultValue instanceof Long)
                ret = (T) ((Long) Long.parseLong(tempValue));
            else if (defaultValue instanceof Boolean)
                ret = (T) ((Boolean) tempValue.equals("1"));
        } catch (Exception e) {
            // Any decrypt or parse failure overwrites the entry with the default and reads it
            // again, so a value that cannot be read resets to the default.
            saveValue(key, defaultValue);
            ret = getSavedValue(key, defaultValue);
        }
        return ret;
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveValue(String key, Object value) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Booleans become "1" or "0" and anything else becomes its string form; that text is then
        // passed through WMSecurityManager.encryptString.
        editor.putString(key, WMSecurityManager.encryptString("" + (value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : value)));
        // commit writes synchronously, unlike apply, so the value is on disk when this returns.
        editor.commit();
    }

    /**
     * Listeners get the raw key names, but the stored values are encryptString output, so read
     * them back through getSavedValue.
     */
    public static void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public static SharedPreferences getPreferences() {
        return App.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setLanguage(String language) {
        // Stores "br" as "pt_BR" so getLanguage sees a full tag and skips the derivation.
        language = (language.equalsIgnoreCase("br") ? "pt_BR" : language);
        saveValue(PREF_LANGUAGE, language);
    }

    public static String getLanguage() {
        String language = "";
        // With a one-entry list that language is forced, and "pt" is widened to "pt_PT".
        if (SUPPORTED_LANGUAGES.size() == 1) {
            language = SUPPORTED_LANGUAGES.get(0);
            if (language.equals("pt"))
                language = "pt_PT";
        } else {
            // A stored tag that has an underscore is returned unchanged. A bare code, including
            // the device language used as the default on first run, is resolved below and then
            // saved.
            language = getSavedValue(PREF_LANGUAGE, Locale.getDefault().getLanguage());
            // Examples: device "de" in country "AT" gives "de_AT". Unsupported "ja" gives "en_US",
            // or "en_UK" when the country is "GB". "el" gives "el_GR".
            if (language.split("_").length < 2) {
                boolean found = false;
                // Matches without regard to case, so "DE" matches "de".
                for (String supportedLanguage : SUPPORTED_LANGUAGES) {
                    if (supportedLanguage.equalsIgnoreCase(language))
                        found = true;
                }
                if (!found && language.equalsIgnoreCase("pt") && Locale.getDefault().getCountry().equalsIgnoreCase("br"))
                    language = "pt_BR";
                else if (!found && language.equalsIgnoreCase("el"))
                    language = "el_GR";
                else {
                    if (!found)
                        language = Locale.getDefault().getCountry().equalsIgnoreCase("gb") ? "en_UK" : "en_US";
                    else
                        language += "_" + Locale.getDefault().getCountry();
                }

                // Saves the derived tag, so later calls pass the underscore check and return it
                // directly.
                setLanguage(language);
            }
        }
        return language;
    }

    /**
     * Reduces the full language tag to one code from SUPPORTED_LANGUAGES, falling back to "en".
     */
    public static String getLanguageShort() {
        String language = "";
        if (PreferencesManager.SUPPORTED_LANGUAGES.size() == 1)
            language = PreferencesManager.SUPPORTED_LANGUAGES.get(0);
        else {
            language = getLanguage();
            // Examples: "pt_BR" becomes "br", and "de_AT" splits to "de". "en_US" splits to "en",
            // and "el_GR" becomes "gr"; neither is listed, so both end as "en".
            language = (language.equalsIgnoreCase("pt_BR") ? "br" : (language.equalsIgnoreCase("el_GR") ? "gr" : language));
            String[] languageSegments = language.split("_");
            if (languageSegments.length > 0)
                language = languageSegments[0];
            if (!PreferencesManager.SUPPORTED_LANGUAGES.contains(language)) {
                if (PreferencesManager.SUPPORTED_LANGUAGES.size() == 1)
                    language = PreferencesManager.SUPPORTED_LANGUAGES.get(0);
                else
                    language = "en";
            }
        }
        return language;
    }

    public static boolean isPremium() {
        return PreferencesManager.getSavedValue(USER_PREFS_IN_APP_IS_PREMIUM, false);
    }

    public static String isPremiumString() {
        return isPremium() ? "yes" : "no";
    }

    public static void setIsPremium(String isPremium) {
        // Any text other than exactly "yes" clears the flag; this pairs with isPremiumString.
        setIsPremium(isPremium.equals("yes"));
    }

    public static void setIsPremium(boolean isPremium) {
        // Sets WMAdManager.isPremium in memory as well as storing the value; isPremium() reads
        // only the stored value.
        WMAdManager.isPremium = isPremium;
        PreferencesManager.saveValue(USER_PREFS_IN_APP_IS_PREMIUM, isPremium);
    }

    /**
     * Music and sound both default to on when they have never been set.
     */
    public static boolean canPlayMusic() {
        return PreferencesManager.getSavedValue(USER_PREFS_SETTINGS_MUSIC, true);
    }

    public static void setCanPlayMusic(boolean canPlay) {
        PreferencesManager.saveValue(USER_PREFS_SETTINGS_MUSIC, canPlay);
    }

    public static boolean canPlaySound() {
        return PreferencesManager.getSavedValue(USER_PREFS_SETTINGS_SOUND, true);
    }

    public static void setCanPlaySound(boolean canPlay) {
        PreferencesManager.saveValue(USER_PREFS_SETTINGS_SOUND, canPlay);
    }

    /**
     * Defaults to true when it has never been set.
     */
    public static boolean getIsLeftHanded() {
        return PreferencesManager.getSavedValue(USER_PREFS_SETTINGS_LEFT_HANDED, true);
    }

    public static void setIsLeftHanded(boolean value) {
        PreferencesManager.saveValue(USER_PREFS_SETTINGS_LEFT_HANDED, value);
    }

    public static boolean getIsThreeCardDraw() {
        return PreferencesManager.getSavedValue(USER_PREFS_SETTINGS_THREE_CARD_DRAW, false);
    }

    public static void setIsThreeCardDraw(boolean value) {
        PreferencesManager.saveValue(USER_PREFS_SETTINGS_THREE_CARD_DRAW, value);
    }

    public static boolean getHasAutoHint() {
        return PreferencesManager.getSavedValue(USER_PREFS_SETTINGS_AUTO_HINT, false);
    }

    public static void setHasAutoHint(boolean value) {
        PreferencesManager.saveValue(USER_PREFS_SETTINGS_AUTO_HINT, value);
    }
}
