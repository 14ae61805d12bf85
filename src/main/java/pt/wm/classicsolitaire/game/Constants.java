/*
 * Holds tunable game settings as mutable static fields: column count, card spacing and flip
 * timing, per-move score awards and the foundation-to-tableau penalty, the time-penalty period and
 * amount, the win bonus numerator, and hint delays.
 */
package pt.wm.classicsolitaire.game;

public class Constants
{
    public final static String EMAIL_WALKME = "info@developer.example";
    public static boolean ALLOW_ALL_MOVES = false;
    public static int NUM_TABLEAUS  = 7;
    public static float DECK_CARD_SPACING = 0.3f;
    public static float TABLEAUS_CARD_SPACING = 0.33f;
    public static float TABLEAUS_CARD_SPACING_DECREMENT = 0.01f;
    public static float CARD_FLIP_DURATION = 0.5f;
    public static long SCORE_WASTE_TABLEAU = 5;
    public static long SCORE_WASTE_FOUNDATION = 10;
    public static long SCORE_TABLEAU_FOUNDATION = 10;
    public static long SCORE_TURN_TABLEAU = 5;
    public static long SCORE_FOUNDATION_TABLEAU = -15;
    /**
     * Game multiplies this by 1000 and compares it with milliseconds, so it is read as seconds per
     * penalty period.
     */
    public static long TIME_POINTS_DECREMENT = 10;
    public static long TIME_POINTS_DECREMENT_AMOUNT = 2;
    public static long EXTRA_POINTS = 700000;
    public static long AUTO_HINT_DELAY = 10;
    public static long AUTO_START_HINT_DELAY = 0;
}
