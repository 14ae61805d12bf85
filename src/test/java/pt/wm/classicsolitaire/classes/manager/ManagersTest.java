/*
 * Exercises the static managers against Robolectric's application, whose shared preferences start
 * empty in each test. Values are written through the managers, and sometimes straight into the
 * preferences, to check how they read back. The cipher tests only compare round trips and
 * inequality. The language tests change the JVM-wide default locale, so the field and the After
 * method put it back.
 */
package pt.wm.classicsolitaire.classes.manager;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import pt.wm.classicsolitaire.R;
import pt.wm.classicsolitaire.views.dialogs.GeneralDialog;
import pt.wm.security.WMSecurityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stored values, languages, records, card pictures, fonts, the cipher and the dialog base.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
    /**
     * JUnit makes a new instance for each test, so this captures the locale before that test
     * changes it.
     */
    private final Locale device = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this, a locale set by languageFor would leak into whichever test runs next.
        Locale.setDefault(device);
    }

    @Test
    public void storedValuesReadBackAsTheirDefaultsTypeAndUnreadableOnesFallBack() {
        // A key that was never saved gives back the default.
        assertEquals("none", PreferencesManager.getSavedValue("k_string", "none"));
        PreferencesManager.saveValue("k_string", "text");
        PreferencesManager.saveValue("k_int", 42);
        PreferencesManager.saveValue("k_long", 1L << 40);
        PreferencesManager.saveValue("k_float", 1.5f);
        PreferencesManager.saveValue("k_bool", false);
        assertEquals("text", PreferencesManager.getSavedValue("k_string", "none"));
        // The result takes the default's type. 1L << 40 is 1099511627776, beyond int, so a long
        // that was truncated would fail here.
        assertEquals(Integer.valueOf(42), PreferencesManager.getSavedValue("k_int", 0));
        assertEquals(Long.valueOf(1L << 40), PreferencesManager.getSavedValue("k_long", 0L));
        assertEquals(Float.valueOf(1.5f), PreferencesManager.getSavedValue("k_float", 0f));
        assertFalse(PreferencesManager.getSavedValue("k_bool", true));
        // A char default is a type the manager is expected not to handle, so it gives null even
        // though a string is stored.
        assertNull(PreferencesManager.getSavedValue("k_string", 'c'));

        // Stores an encrypted value that does not parse as an int. The read must fall back to 7,
        // and the next assertion expects that default to be written back, encrypted, over the bad
        // entry.
        PreferencesManager.getPreferences().edit().putString("k_int", WMSecurityManager.encryptString("forty")).commit();
        assertEquals(Integer.valueOf(7), PreferencesManager.getSavedValue("k_int", 7));
        assertEquals("7", WMSecurityManager.decryptString(PreferencesManager.getPreferences().getString("k_int", "")));

        // The premium flag is stored as a string. Only some values, not "maybe", count as premium.
        PreferencesManager.setIsPremium("yes");
        assertEquals("yes", PreferencesManager.isPremiumString());
        PreferencesManager.setIsPremium("maybe");
        assertFalse(PreferencesManager.isPremium());
    }

    @Test
    public void everyCipherPairRoundTripsAndHidesTheText() {
        String text = "Paciência 1234 ~";
        String sealed = WMSecurityManager.encryptString(text);
        // Besides hiding the digits, the second check expects two encryptions of the same text to
        // differ, so output is not deterministic.
        assertFalse(sealed.contains("1234"));
        assertNotEquals(sealed, WMSecurityManager.encryptString(text));
        assertEquals(text, WMSecurityManager.decryptString(sealed));
        assertEquals(text, WMSecurityManager.decryptString2(WMSecurityManager.encryptString2(text)));
        assertEquals(text, WMSecurityManager.decryptStringWithAuth(WMSecurityManager.encryptStringWithAuth(text, "user"), "user"));
        assertEquals(text, WMSecurityManager.decryptStringWithAuth2(WMSecurityManager.encryptStringWithAuth2(text, "user"), "user"));
        // A different user string must not give back the text. No exception is expected.
        assertNotEquals(text, WMSecurityManager.decryptStringWithAuth(WMSecurityManager.encryptStringWithAuth(text, "user"), "other"));
    }

    /**
     * Clears the stored language so the next read derives it from the default locale. Returns the
     * long and short forms joined by a space.
     */
    private static String languageFor(Locale deviceLocale) {
        Locale.setDefault(deviceLocale);
        PreferencesManager.getPreferences().edit().remove(PreferencesManager.PREF_LANGUAGE).commit();
        return PreferencesManager.getLanguage() + " " + PreferencesManager.getLanguageShort();
    }

    @Test
    public void theLanguageComesFromTheDeviceUntilOneIsChosenAndIsKept() {
        // Worked cases: de_AT is kept as is; ja_JP falls back to en_US; Japanese in GB gives
        // en_UK; pt_BR gets the short form br; el_GR keeps its long form but shortens to en.
        assertEquals("de_AT de", languageFor(new Locale("de", "AT")));
        // The first derivation is persisted, so later reads no longer look at the device.
        assertEquals("de_AT", PreferencesManager.getSavedValue(PreferencesManager.PREF_LANGUAGE, ""));
        assertEquals("en_US en", languageFor(new Locale("ja", "JP")));
        assertEquals("en_UK en", languageFor(new Locale("ja", "GB")));
        assertEquals("pt_BR br", languageFor(new Locale("pt", "BR")));
        assertEquals("el_GR en", languageFor(new Locale("el", "GR")));

        // The short form br is accepted and mapped to its long form.
        PreferencesManager.setLanguage("br");
        assertEquals("pt_BR", PreferencesManager.getLanguage());
        PreferencesManager.setLanguage("fr_FR");
        // Once a language is stored, changing the device locale has no effect.
        Locale.setDefault(Locale.ITALY);
        assertEquals("fr_FR fr", PreferencesManager.getLanguage() + " " + PreferencesManager.getLanguageShort());
    }

    @Test
    public void recordsKeepTheBestAndZeroMeansNone() {
        // Only a strictly higher score counts as a new best: an equal 500 and a lower 400 are
        // refused.
        assertTrue(StatsManager.setBestGame(500));
        assertFalse(StatsManager.setBestGame(500));
        assertFalse(StatsManager.setBestGame(400));
        assertTrue(StatsManager.setBestGame(600));

        // Time and movements keep the lower value: 90000 stays over 120000, and 80 replaces 100.
        StatsManager.setBestTime(90000);
        StatsManager.setBestTime(120000);
        StatsManager.setBestMovements(100);
        StatsManager.setBestMovements(80);
        assertEquals(90000, StatsManager.getBestTime());
        assertEquals(80, StatsManager.getBestMovements());

        StatsManager.addTotalPoints(250);
        // Negative amounts subtract: 250 - 50 = 200.
        StatsManager.addTotalPoints(-50);
        assertEquals(200, StatsManager.getTotalPoints());

        StatsManager.reset();
        assertEquals(0, StatsManager.getBestGame());
        assertEquals(0, StatsManager.getTotalPoints());
        // After reset a best of 0 means none, so 150000 is taken even though it is slower than the
        // earlier 90000.
        StatsManager.setBestTime(150000);
        assertEquals(150000, StatsManager.getBestTime());
    }

    @Test
    public void cardPicturesAreFoundByThemeRankAndSuit() {
        // The picture number is suit * 13 + rank: 0 * 13 + 3 = 3 and 2 * 13 + 13 = 39. The third
        // argument picks the theme.
        assertEquals(R.drawable.cards_1_03, ThemeManager.getCardFront(3, 0, 1));
        assertEquals(R.drawable.cards_2_39, ThemeManager.getCardFront(13, 2, 2));
        // With no theme stored, the two-argument form gives theme 0's picture.
        assertEquals(R.drawable.cards_0_01, ThemeManager.getCardFront(1, 0));
        assertEquals(R.drawable.cartas_00_azul, ThemeManager.getCardBack());
        assertEquals(R.drawable.cartas_00_verde, ThemeManager.getCardBack("verde"));
        // An unknown name gives 0, meaning no resource.
        assertEquals(0, ThemeManager.getCardBack("roxo"));
        // Index 2 maps to deck_3, and an index past the themes gives an empty name.
        assertEquals("deck_3", ThemeManager.getCardThemeName(2));
        assertEquals("", ThemeManager.getCardThemeName(7));
    }

    @Test
    public void theThreeFontsLoadFromTheAssetsOnce() {
        Typeface regular = FontManager.getFontUrl(RuntimeEnvironment.getApplication());
        assertNotNull(regular);
        assertNotNull(FontManager.getFontUrl(RuntimeEnvironment.getApplication(), 1));
        assertNotNull(FontManager.getFontUrl(RuntimeEnvironment.getApplication(), 2));
        // The same instance coming back shows the typeface is cached after the first load rather
        // than read from the assets again.
        assertSame(regular, FontManager.getFontUrl(RuntimeEnvironment.getApplication(), 0));
    }

    /**
     * The smallest concrete dialog. It shows popup_generic and tags popUpButton with 2, which the
     * test expects GeneralDialog to report as the chosen option. The button's click goes to
     * GeneralDialog's own listener.
     */
    private static class ChoiceDialog extends GeneralDialog {
        ChoiceDialog(GeneralDialogInterface delegate) {
            super(delegate);
        }

        @Override
        protected void buildLayout() {
            setContentView(R.layout.popup_generic);
            findViewById(R.id.popUpButton).setTag(2);
            findViewById(R.id.popUpButton).setOnClickListener(this);
        }

        @Override
        public int getLayoutId() {
            return R.layout.popup_generic;
        }

        @Override
        public void doOnRotationChanges() {
        }
    }

    @Test
    public void aGeneralDialogReportsTheOptionThenItsCloseOnce() {
        // A bare Activity is enough to host the dialog.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ArrayList<String> heard = new ArrayList<>();
        GeneralDialog.GeneralDialogInterface delegate = new GeneralDialog.GeneralDialogInterface() {
            public void onOptionChosen(int option) {
                heard.add("option " + option);
            }

            public void onClose() {
                heard.add("close");
            }

            public Activity getActivity() {
                return activity;
            }
        };

        ChoiceDialog dialog = new ChoiceDialog(delegate);
        dialog.showDialog(activity);
        dialog.findViewById(R.id.popUpButton).performClick();
        // The close callback and dismissal are expected to run from the main looper, so it is
        // advanced before asserting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The option comes first, then exactly one close.
        assertEquals("[option 2, close]", heard.toString());
        assertFalse(dialog.isShowing());

        heard.clear();
        dialog = new ChoiceDialog(delegate);
        dialog.showDialog(activity);
        // buildLayout wires only popUpButton, so closeButton's handling must come from
        // GeneralDialog itself. It reports a close with no option.
        View close = dialog.findViewById(R.id.closeButton);
        close.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[close]", heard.toString());
        assertFalse(dialog.isShowing());
    }
}
