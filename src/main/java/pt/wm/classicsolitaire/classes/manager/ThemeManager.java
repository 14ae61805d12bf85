/*
 * Maps the saved card theme and card-back choice to drawable resource IDs by filling in name
 * templates and looking the names up in the app's package. The front theme is stored as an int
 * index. The back is stored as a string that goes straight into the resource name. Both are saved
 * and read through PreferencesManager.
 */
package pt.wm.classicsolitaire.classes.manager;

import pt.wm.classicsolitaire.classes.App;
import pt.wm.classicsolitaire.game.CardRank;

public class ThemeManager {
    public static final String PREFERENCES_THEME = "preferences_theme_manager_selected_theme";
    public static final String PREFERENCES_THEME_BACK = "preferences_theme_manager_selected_theme_back";

    private static final String FORMAT_CARD_THEME = "#THEME";
    private static final String FORMAT_CARD_SUIT = "#SUIT";
    private static final String FORMAT_CARD_RANK = "#RANK";

    private static final int THEME_ONE = 0;
    private static final String THEME_ONE_COLOR = "azul";
    private static final int THEME_TWO = 1;
    private static final String THEME_TWO_COLOR = "vermelho";
    private static final int THEME_THREE = 2;
    private static final String THEME_THREE_COLOR = "verde";

    /**
     * THEMES holds the front-deck indexes; THEMES_BACK holds the strings that getCardBack puts
     * into the back drawable name.
     */
    public static final int[] THEMES = { THEME_ONE, THEME_TWO, THEME_THREE };
    public static final String[] THEMES_BACK = { THEME_ONE_COLOR, THEME_TWO_COLOR, THEME_THREE_COLOR };

    private static final String CARD_BACK_DRAWABLE = "cartas_00_" + FORMAT_CARD_THEME;
    private static final String CARD_FRONT_DRAWABLE = "cards_" + FORMAT_CARD_THEME + "_" + FORMAT_CARD_RANK;

    public static int getCardTheme() {
        return PreferencesManager.getSavedValue(PREFERENCES_THEME, THEME_ONE);
    }

    public static void setCardTheme(int theme) {
        PreferencesManager.saveValue(PREFERENCES_THEME, theme);
    }

    public static String getBackCardTheme() {
        return PreferencesManager.getSavedValue(PREFERENCES_THEME_BACK, THEME_ONE_COLOR);
    }

    public static void setBackCardTheme(String theme) {
        PreferencesManager.saveValue(PREFERENCES_THEME_BACK, theme);
    }

    public static int getCardBack() {
        return getCardBack(getBackCardTheme());
    }

    public static int getCardBack(String theme) {
        // getIdentifier returns 0 when no drawable has the built name, for example when the back
        // string is not in THEMES_BACK.
        return App.getContext().getResources().getIdentifier(CARD_BACK_DRAWABLE.replace(FORMAT_CARD_THEME, theme), "drawable", App.getContext().getPackageName());
    }

    public static int getCardFront(int rank, int suit) {
        return getCardFront(rank, suit, getCardTheme());
    }

    public static int getCardFront(int rank, int suit, int theme) {
        // Numbers the cards suit by suit: the rank plus the number of CardRank values times the
        // suit index. For example, rank 3, suit 0 and theme 1 give 3, padded to "03", which builds
        // "cards_1_03".
        int cardNumber = rank + CardRank.values().length * suit;
        String value = cardNumber + "";
        if (cardNumber < 10)
            value = "0" + value;
        return App.getContext().getResources().getIdentifier(CARD_FRONT_DRAWABLE.replace(FORMAT_CARD_THEME, theme + "").replace(FORMAT_CARD_RANK, value), "drawable", App.getContext().getPackageName());
    }

    /**
     * Maps a theme index to a deck name; an index not in THEMES gives an empty string.
     */
    public static String getCardThemeName(int themeId) {
        String ret = "";
        switch (themeId) {
            case THEME_ONE:
                ret = "deck_1";
                break;
            case THEME_TWO:
                ret = "deck_2";
                break;
            case THEME_THREE:
                ret = "deck_3";
                break;
        }
        return ret;
    }
}
