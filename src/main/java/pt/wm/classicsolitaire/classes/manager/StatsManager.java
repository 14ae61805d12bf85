/*
 * Keeps lifetime game statistics as long values through PreferencesManager: running totals of
 * points, games and victories, plus best records for score, time and moves. The totals are updated
 * by reading, adding and writing back. A best record is written only when the new value beats the
 * stored one, unless the call is forced. Every getter passes 0L as the default, which makes
 * getSavedValue parse a long and makes 0 mean no record yet.
 */
package pt.wm.classicsolitaire.classes.manager;

public class StatsManager {
    private static final String USER_PREFS_STATS_BEST_GAME = "user_prefs_stats_best_game";
    private static final String USER_PREFS_STATS_BEST_TIME = "user_prefs_stats_best_time";
    private static final String USER_PREFS_STATS_BEST_MOVEMENTS = "user_prefs_stats_best_movements";

    private static final String USER_PREFS_STATS_TOTAL_GAMES = "user_prefs_stats_total_games";
    private static final String USER_PREFS_STATS_TOTAL_POINTS = "user_prefs_stats_total_score";
    private static final String USER_PREFS_STATS_TOTAL_VICTORIES = "user_prefs_stats_total_victories";

    private StatsManager() {

    }

    public static long getTotalPoints() {
        return PreferencesManager.getSavedValue(USER_PREFS_STATS_TOTAL_POINTS, 0L);
    }

    public static void setTotalPoints(long value) {
        PreferencesManager.saveValue(USER_PREFS_STATS_TOTAL_POINTS, value);
    }

    /**
     * Adds to the stored total; a negative value subtracts.
     */
    public static void addTotalPoints(long value) {
        setTotalPoints(getTotalPoints() + value);
    }

    public static long getBestGame() {
        return PreferencesManager.getSavedValue(USER_PREFS_STATS_BEST_GAME, 0L);
    }

    public static boolean setBestGame(long value) {
        return setBestGame(value, false);
    }
    public static boolean setBestGame(long value, boolean force) {
        boolean isNewRecord = false;
        long old = getBestGame();
        // Higher is better here: with 500 stored, 650 is saved and returns true, while 400 leaves
        // 500 and returns false. An equal value is not a record.
        if (force || old < value) {
            isNewRecord = true;
            PreferencesManager.saveValue(USER_PREFS_STATS_BEST_GAME, value);
        }
        return isNewRecord;
    }

    public static long getBestTime() {
        return PreferencesManager.getSavedValue(USER_PREFS_STATS_BEST_TIME, 0L);
    }

    public static void setBestTime(long value) {
        setBestTime(value, false);
    }

    public static void setBestTime(long value, boolean force) {
        long old = getBestTime();
        // Lower is better, and 0 counts as no record: with 0 stored any value is saved, and with
        // 120 stored 95 is saved but 130 is not.
        if (force || old == 0 || old > value) {
            PreferencesManager.saveValue(USER_PREFS_STATS_BEST_TIME, value);
        }
    }

    public static long getBestMovements() {
        return PreferencesManager.getSavedValue(USER_PREFS_STATS_BEST_MOVEMENTS, 0L);
    }

    public static void setBestMovements(long value) {
        setBestMovements(value, false);
    }

    public static void setBestMovements(long value, boolean force) {
        long old = getBestMovements();
        // Uses the same rule as best time: the fewest moves wins and 0 means unset.
        if (force || old == 0 || old > value) {
            PreferencesManager.saveValue(USER_PREFS_STATS_BEST_MOVEMENTS, value);
        }
    }

    public static long getTotalGames() {
        return PreferencesManager.getSavedValue(USER_PREFS_STATS_TOTAL_GAMES, 0L);
    }

    public static void setTotalGames(long value) {
        PreferencesManager.saveValue(USER_PREFS_STATS_TOTAL_GAMES, value);
    }

    public static void addTotalGames(long value) {
        setTotalGames(getTotalGames() + value);
    }

    public static long getTotalVictories() {
        return PreferencesManager.getSavedValue(USER_PREFS_STATS_TOTAL_VICTORIES, 0L);
    }

    public static void setTotalVictories(long value) {
        PreferencesManager.saveValue(USER_PREFS_STATS_TOTAL_VICTORIES, value);
    }

    public static void addTotalVictories(long value) {
        setTotalVictories(getTotalVictories() + value);
    }

    public static void reset() {
        setTotalPoints(0L);
        setTotalGames(0L);
        setTotalVictories(0L);

        setBestMovements(0L, true);
        // force is needed here because the higher-wins rule would reject 0; for time and moves, 0
        // then reads as no record.
        setBestGame(0L, true);
        setBestTime(0L, true);
    }
}
