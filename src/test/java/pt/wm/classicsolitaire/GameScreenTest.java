/*
 * Drives a started game through its views and checks the resulting Game model, the on-screen
 * labels, the sounds played and the saved statistics. Each test gets an activity from startGame
 * and reads its Game and GameView. Many tests then rewrite cards straight in the model with
 * arrangeTops, arrangeKingsLeft or setTop. They tap, drag or click, let time pass with idle, and
 * then assert. Points, moves and time are compared as whole English strings such as "Points: 5".
 * arrangeKingsLeft moves cards between lists, so it lays the board out again before any view is
 * touched.
 */
package pt.wm.classicsolitaire;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import pt.wm.classicsolitaire.classes.manager.PreferencesManager;
import pt.wm.classicsolitaire.classes.manager.StatsManager;
import pt.wm.classicsolitaire.classes.utils.Utils;
import pt.wm.classicsolitaire.game.Card;
import pt.wm.classicsolitaire.game.CardRank;
import pt.wm.classicsolitaire.game.CardSuit;
import pt.wm.classicsolitaire.game.Constants;
import pt.wm.classicsolitaire.game.Game;
import pt.wm.classicsolitaire.views.dialogs.FinalScreenDialog;
import pt.wm.classicsolitaire.views.dialogs.PauseDialog;
import pt.wm.classicsolitaire.views.extended.ImageViewWithText;
import pt.wm.classicsolitaire.views.game.CardView;
import pt.wm.classicsolitaire.views.game.GameView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * What is played on the game screen, from Play on the main screen on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest extends AppTestSupport {

    /**
     * Child 0 of the GameView is the group of placeholders: index 0 is the stock place (the
     * settings test reads it that way) and indexes 1 to 7 are the tableau columns. So column 0
     * maps to child 1 and column 6 to child 7.
     */
    private static View tableauPlace(GameView gameView, int column) {
        return ((ViewGroup) gameView.getChildAt(0)).getChildAt(1 + column);
    }

    /**
     * Known tops: 4H fits nowhere, 7H fits on 8S, 2C does not fit on 9D, the ace goes up.
     */
    private static void arrangeTops(Game game) {
        // Only the top card of each column is rewritten. The cards below keep their dealt values
        // and stay face down, so a move off column 1 or column 5 leaves a card to turn.
        setTop(game, 0, CardRank.KING, CardSuit.SPADES);
        setTop(game, 1, CardRank.SEVEN, CardSuit.HEARTS);
        setTop(game, 2, CardRank.EIGHT, CardSuit.SPADES);
        setTop(game, 3, CardRank.TWO, CardSuit.CLUBS);
        setTop(game, 4, CardRank.NINE, CardSuit.DIAMONDS);
        setTop(game, 5, CardRank.ACE, CardSuit.DIAMONDS);
        setTop(game, 6, CardRank.FOUR, CardSuit.HEARTS);
    }

    /**
     * Every card face up, the kings alone on the first four columns and the rest on the
     * foundations; then the board is laid out again.
     */
    private static void arrangeKingsLeft(Game game, GameView gameView) {
        // All cards are pooled from the stock, the waste and every column, and the columns are
        // emptied. The pool must hold exactly 52, since the loop below removes 4 × 13 from its
        // front.
        ArrayList<Card> all = new ArrayList<>(game.stock);
        all.addAll(game.waste);
        for (ArrayList<Card> column : game.tableau) {
            all.addAll(column);
            column.clear();
        }
        game.stock.clear();
        game.waste.clear();
        CardSuit[] suits = CardSuit.values();
        for (int s = 0; s < 4; s++) {
            for (CardRank rank : CardRank.values()) {
                // Existing Card objects are renamed rather than created. Suit s gets one card for
                // each rank in CardRank.values() order: the king goes alone onto column s and the
                // other twelve onto foundation s.
                Card card = all.remove(0);
                card.suit = suits[s];
                card.rank = rank;
                card.isFlipped = true;
                (rank == CardRank.KING ? game.tableau.get(s) : game.foundation.get(s)).add(card);
            }
        }
        // The views are laid out again from the rewritten model, and idle(1000) lets the card
        // moves settle before positions are read.
        gameView.computeLayoutSubview(0, null);
        idle(1000);
    }

    @Test
    public void playDealsSevenColumnsWithTheirLastCardFaceUp() throws Exception {
        GameActivity activity = startGame();
        Game game = game(activity);
        GameView gameView = gameView(activity);

        // Column c holds c + 1 cards, 1 + 2 + … + 7 = 28 in all, which leaves 52 − 28 = 24 in the
        // stock. Only the last card of each column is face up, and its view sits at its column's x
        // within half a pixel.
        for (int column = 0; column < 7; column++) {
            assertEquals(column + 1, game.tableau.get(column).size());
            for (int i = 0; i <= column; i++) {
                assertEquals(i == column, game.tableau.get(column).get(i).isFlipped);
            }
            assertEquals(tableauPlace(gameView, column).getX(), viewOf(gameView, top(game, column)).getX(), 0.5f);
        }
        assertEquals(24, game.stock.size());
        assertEquals(0, game.waste.size());
        // Child 1 of the GameView holds one view per card, so all 52 are there, including the 24
        // still in the stock.
        assertEquals(52, ((ViewGroup) gameView.getChildAt(1)).getChildCount());
        assertEquals("Points: 0", text(activity, R.id.pointsTextView));
        assertEquals("Moves: 0", text(activity, R.id.movesTextView));
        assertEquals("00:00", text(activity, R.id.timeTextView));
        // Starting the game already counts it in the total games played.
        assertEquals(1, StatsManager.getTotalGames());
    }

    @Test
    public void aTapOnTheStockDrawsOneOrThreeAndTurnsTheWasteBack() throws Exception {
        GameActivity activity = startGame();
        Game game = game(activity);
        GameView gameView = gameView(activity);

        // One-card draw is in effect here: a tap draws a single card face up and counts as one
        // move.
        tapStock(gameView);
        assertEquals(23, game.stock.size());
        assertEquals(1, game.waste.size());
        assertTrue(game.waste.get(0).isFlipped);
        assertEquals("Moves: 1", text(activity, R.id.movesTextView));

        // After switching to three-card draw, the 23 cards left take seven taps of 3 and a last
        // tap of 2, which is why each step expects min(3, before).
        PreferencesManager.setIsThreeCardDraw(true);
        idle(1000);
        while (game.stock.size() > 0) {
            int before = game.stock.size();
            tapStock(gameView);
            assertEquals(Math.min(3, before), before - game.stock.size());
        }
        assertEquals(24, game.waste.size());

        // The waste goes back to the stock, and the next three are drawn.
        tapStock(gameView);
        assertEquals(21, game.stock.size());
        assertEquals(3, game.waste.size());
    }

    @Test
    public void cardsMoveByDragAndTapAndShakeWhenTheyFitNowhere() throws Exception {
        GameActivity activity = startGame();
        Game game = game(activity);
        GameView gameView = gameView(activity);
        arrangeTops(game);

        // A tap on a card with no legal target leaves both the model and the view where they were,
        // and plays the wrong-move sound.
        Card fourOfHearts = top(game, 6);
        CardView fourView = viewOf(gameView, fourOfHearts);
        float fourX = fourView.getX();
        tap(gameView, fourView);
        assertTrue(wasPlayed(R.raw.card_wrong_2));
        assertSame(fourOfHearts, top(game, 6));
        assertEquals(fourX, fourView.getX(), 0.5f);

        Card twoOfClubs = top(game, 3);
        CardView twoView = viewOf(gameView, twoOfClubs);
        float twoY = twoView.getY();
        // An illegal drag, 2C onto 9D, snaps the view back to its old y and does not count as a
        // move.
        drag(gameView, twoView, viewOf(gameView, top(game, 4)));
        assertSame(twoOfClubs, top(game, 3));
        assertEquals(twoY, twoView.getY(), 0.5f);
        assertEquals("Moves: 0", text(activity, R.id.movesTextView));

        Card sevenOfHearts = top(game, 1);
        Card below = game.tableau.get(1).get(0);
        // The legal drag of 7H onto 8S leaves column 1 with one card and turns it face up. It
        // lines the moved view up with column 2's place and scores 5 points.
        drag(gameView, viewOf(gameView, sevenOfHearts), viewOf(gameView, top(game, 2)));
        assertSame(sevenOfHearts, top(game, 2));
        assertEquals(1, game.tableau.get(1).size());
        assertTrue(below.isFlipped);
        assertEquals(tableauPlace(gameView, 2).getX(), viewOf(gameView, sevenOfHearts).getX(), 0.5f);
        assertEquals("Points: 5", text(activity, R.id.pointsTextView));

        Card ace = top(game, 5);
        // Tapping the ace sends it to the diamonds foundation, which raises the points from 5 to
        // 20 and the moves to 2.
        tap(gameView, viewOf(gameView, ace));
        assertSame(ace, game.foundation.get(CardSuit.DIAMONDS.getValue()).get(0));
        assertEquals("Points: 20", text(activity, R.id.pointsTextView));
        assertEquals("Moves: 2", text(activity, R.id.movesTextView));
    }

    @Test
    public void aSingleCardDropLandsOnItsColumnAndTurnsInTheTimeLeftOfItsMove() throws Exception {
        GameActivity activity = startGame();
        Game game = game(activity);
        GameView gameView = gameView(activity);
        tapStock(gameView);

        // The card is moved in the model first, from the waste onto column 2, which holds 3 dealt
        // cards. Only then is the drop reported to the view, and the assertion below expects the
        // move to last 400.
        Card card = game.waste.remove(0);
        game.tableau.get(2).add(card);
        gameView.didDropCardsOnTableau(card, -1, 2, 400, 400, true, null);
        // The move's first frame, as a device draws it; the card is turned at once.
        viewOf(gameView, card).getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        // Turning the card while it moves must not replace the move with one of another length;
        // its animation still reports 400.
        gameView.flipCard(card);
        assertEquals(400, viewOf(gameView, card).getAnimation().getDuration());
        idle(1500);
        assertEquals(tableauPlace(gameView, 2).getX(), viewOf(gameView, card).getX(), 0.5f);
        // As the fourth card of column 2, the dropped card must land lower than the third card, at
        // index 2.
        assertTrue(viewOf(gameView, card).getY() > viewOf(gameView, game.tableau.get(2).get(2)).getY());
    }

    @Test
    public void undoTakesBackADrawAndAMoveWithItsTurnedCard() throws Exception {
        GameActivity activity = startGame();
        Game game = game(activity);
        GameView gameView = gameView(activity);

        // Undoing a draw returns the card, so the stock is back to 24 and the waste is empty.
        tapStock(gameView);
        activity.findViewById(R.id.undoButton).performClick();
        idle(1500);
        assertEquals(24, game.stock.size());
        assertEquals(0, game.waste.size());

        arrangeTops(game);
        Card sevenOfHearts = top(game, 1);
        Card below = game.tableau.get(1).get(0);
        drag(gameView, viewOf(gameView, sevenOfHearts), viewOf(gameView, top(game, 2)));
        assertEquals("Points: 5", text(activity, R.id.pointsTextView));

        // Undo returns 7H to column 1, turns the card below face down again and takes back the 5
        // points, with the undo sound.
        activity.findViewById(R.id.undoButton).performClick();
        idle(1500);
        assertSame(sevenOfHearts, top(game, 1));
        assertFalse(below.isFlipped);
        assertEquals("Points: 0", text(activity, R.id.pointsTextView));
        assertTrue(wasPlayed(R.raw.undo_2));
    }

    @Test
    public void undoPutsBackEachKindOfMove() throws Exception {
        GameActivity activity = startGame();
        Game game = game(activity);
        GameView gameView = gameView(activity);
        View undo = activity.findViewById(R.id.undoButton);
        arrangeTops(game);

        // The drawn card is renamed to give it a known target. As the ace of hearts it goes to the
        // hearts foundation on a tap, and undo must return it to the waste, not to the stock.
        tapStock(gameView);
        Card waste = game.waste.get(0);
        waste.rank = CardRank.ACE;
        waste.suit = CardSuit.HEARTS;
        tap(gameView, viewOf(gameView, waste));
        assertSame(waste, game.foundation.get(CardSuit.HEARTS.getValue()).get(0));
        undo.performClick();
        idle(1500);
        assertSame(waste, game.waste.get(0));

        // Renamed to the seven of hearts, the same card taps onto 8S on column 2. Undo leaves that
        // column at its 3 dealt cards again.
        waste.rank = CardRank.SEVEN;
        tap(gameView, viewOf(gameView, waste));
        assertSame(waste, top(game, 2));
        undo.performClick();
        idle(1500);
        assertSame(waste, game.waste.get(0));
        assertEquals(3, game.tableau.get(2).size());

        // Column 5 holds six cards, so index 4 is the face-down card under the ace: the tap turns
        // it and undo turns it back.
        Card ace = top(game, 5);
        Card below = game.tableau.get(5).get(4);
        tap(gameView, viewOf(gameView, ace));
        assertTrue(below.isFlipped);
        undo.performClick();
        idle(1500);
        assertSame(ace, top(game, 5));
        assertFalse(below.isFlipped);

        // The ace goes up again and is then renamed the six of diamonds, so dragging it onto a new
        // seven of clubs on column 3 is a foundation-to-tableau move. After that undo, the points
        // equal one move to a foundation plus one turn.
        tap(gameView, viewOf(gameView, ace));
        ace.rank = CardRank.SIX;
        setTop(game, 3, CardRank.SEVEN, CardSuit.CLUBS);
        drag(gameView, viewOf(gameView, ace), viewOf(gameView, top(game, 3)));
        assertSame(ace, top(game, 3));
        undo.performClick();
        idle(1500);
        assertSame(ace, game.foundation.get(CardSuit.DIAMONDS.getValue()).get(0));
        assertEquals(Constants.SCORE_TABLEAU_FOUNDATION + Constants.SCORE_TURN_TABLEAU, game.getPoints());
    }

    @Test
    public void hintShowsAMoveAndAutoHintsComeAfterTenIdleSeconds() throws Exception {
        GameActivity activity = startGame();
        Game game = game(activity);
        GameView gameView = gameView(activity);
        arrangeTops(game);

        // Hint animates at least one of the tops on columns 1 to 5 and plays the hint sound;
        // idle(2000) lets that animation finish.
        activity.findViewById(R.id.hintButton).performClick();
        boolean moving = false;
        for (int column = 1; column < 6; column++) {
            moving |= viewOf(gameView, top(game, column)).getAnimation() != null;
        }
        assertTrue(moving);
        assertTrue(wasPlayed(R.raw.hint_2));
        idle(2000);

        // With auto hints on, two stock taps count as activity. No hint sounds 5 s later, but one
        // has sounded by 11 s, which brackets the ten idle seconds.
        PreferencesManager.setHasAutoHint(true);
        tapStock(gameView);
        tapStock(gameView);
        clearPlayed();
        idle(5000);
        assertFalse(wasPlayed(R.raw.hint_2));
        idle(6000);
        assertTrue(wasPlayed(R.raw.hint_2));
    }

    @Test
    public void theClockStartsAtTheSecondMoveTakesPointsAndLeavesPausesOut() throws Exception {
        GameActivity activity = startGame();
        Game game = game(activity);
        GameView gameView = gameView(activity);
        arrangeTops(game);

        // The ace tap is the first move: it scores 15 but leaves the clock at 00:00, even three
        // seconds later.
        tap(gameView, viewOf(gameView, top(game, 5)));
        idle(3000);
        assertEquals("00:00", text(activity, R.id.timeTextView));
        assertEquals("Points: 15", text(activity, R.id.pointsTextView));

        // The stock tap is the second move and starts the clock. While the clock runs, the score
        // falls from 15 to 13.
        tapStock(gameView);
        idle(10000 - 1500);
        assertEquals("00:10", text(activity, R.id.timeTextView));
        assertEquals("Points: 13", text(activity, R.id.pointsTextView));
        // After 55 s more, the clock reads 64 or 65 whole seconds, and the label matches
        // Utils.buildTimeString of that same time.
        idle(55000);
        long seconds = game.getGameTime() / 1000;
        assertTrue(seconds >= 64 && seconds <= 65);
        assertEquals(Utils.buildTimeString(game.getGameTime()), text(activity, R.id.timeTextView));

        // The options button opens the pause dialog. Thirty seconds there add at most 2 s to the
        // game time once play is resumed.
        activity.findViewById(R.id.showOptionsButton).performClick();
        idle(30000);
        assertTrue(PauseDialog.isOpen);
        latestDialog().findViewById(R.id.resumeButton).performClick();
        idle(1000);
        assertFalse(PauseDialog.isOpen);
        assertTrue(game.getGameTime() / 1000 - seconds <= 2);
    }

    @Test
    public void autoCompleteSlidesOutOnceAllIsFaceUpAndPlaysEveryCardUp() throws Exception {
        GameActivity activity = startGame();
        Game game = game(activity);
        GameView gameView = gameView(activity);
        arrangeKingsLeft(game, gameView);
        View button = activity.findViewById(R.id.autocompleteButton);
        float restingY = button.getY();

        // Tapping the first king up is enough for the autocomplete button to slide above its
        // resting y. A click on the button then fills every foundation to 13 and wins the game.
        tap(gameView, viewOf(gameView, top(game, 0)));
        assertTrue(button.getY() < restingY);

        button.performClick();
        idle(1000);
        for (ArrayList<Card> foundation : game.foundation) {
            assertEquals(13, foundation.size());
        }
        assertTrue(game.gameWon());
    }

    @Test
    public void theLastCardUpCelebratesSavesTheStatsAndOffersANewGame() throws Exception {
        GameActivity activity = startGame();
        Game game = game(activity);
        GameView gameView = gameView(activity);
        arrangeKingsLeft(game, gameView);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A one-element array lets the anonymous listener count every view added to the content
        // frame during the celebration.
        final int[] particles = {0};
        content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                particles[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        // Four king taps finish the game in 4 moves, and that count is stored as the best
        // movements.
        tap(gameView, viewOf(gameView, top(game, 0)));
        tap(gameView, viewOf(gameView, top(game, 1)));
        idle(3500);
        tap(gameView, viewOf(gameView, top(game, 2)));
        tap(gameView, viewOf(gameView, top(game, 3)));
        idle(5000);
        // At least 20 views come and go during the celebration, and once it ends only one child of
        // the content frame is left.
        assertTrue(particles[0] >= 20);
        assertEquals(1, content.getChildCount());

        assertTrue(FinalScreenDialog.isOpen);
        long points = game.getPoints();
        // The final score must be more than four moves to a foundation plus a tenth of
        // EXTRA_POINTS, so a bonus is added at the win.
        assertTrue(points > 4 * Constants.SCORE_TABLEAU_FOUNDATION + Constants.EXTRA_POINTS / 10);
        // With a single won game, every total and best equals this game's own values, and the
        // dialog marks the score as a new record.
        assertEquals(1, StatsManager.getTotalVictories());
        assertEquals(points, StatsManager.getTotalPoints());
        assertEquals(points, StatsManager.getBestGame());
        assertEquals(4, StatsManager.getBestMovements());
        assertEquals(game.getGameTime(), StatsManager.getBestTime());
        assertTrue(game.getGameTime() >= 5000);
        assertEquals("New record!", text(latestDialog(), R.id.bestScoreTextView));
        assertEquals("4", text(latestDialog(), R.id.movementsValueTextView));
        assertEquals(Utils.buildTimeString(game.getGameTime()), text(latestDialog(), R.id.timeValueTextView));
        assertEquals(Utils.formatNumber(points), ((ImageViewWithText) latestDialog().findViewById(R.id.pointsTextView)).getTextView().getText().toString());

        // The log is cleared, so the ad-manager line checked next can only come from the Play
        // click, which also deals a new Game and counts a second game.
        ShadowLog.clear();
        latestDialog().findViewById(R.id.playButton).performClick();
        idle(4000);
        assertFalse(ShadowLog.getLogsForTag("WMAdManager").isEmpty());
        assertNotEquals(game, game(activity));
        assertEquals(24, game(activity).stock.size());
        assertEquals(2, StatsManager.getTotalGames());
    }

    @Test
    public void theFinalScreensPointsViewKeepsTheLayoutsKeywordSizes() {
        // The attribute set gives its sizes as the keywords, and the inner text view must carry
        // them as WRAP_CONTENT and MATCH_PARENT.
        ImageViewWithText points = new ImageViewWithText(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "wrap_content")
                .addAttribute(android.R.attr.layout_height, "match_parent").build());
        ViewGroup.LayoutParams params = points.getTextView().getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
    }

    @Test
    public void closingTheFinalScreenGoesBackToTheMainScreen() throws Exception {
        GameActivity activity = startGame();
        Game game = game(activity);
        arrangeKingsLeft(game, gameView(activity));
        // Tapping the four kings up wins the game. The close button on the final dialog then
        // finishes the game activity.
        for (int column = 0; column < 4; column++) {
            tap(gameView(activity), viewOf(gameView(activity), top(game, column)));
        }
        idle(4000);
        assertNotNull(latestDialog().findViewById(R.id.closeButton));
        latestDialog().findViewById(R.id.closeButton).performClick();
        idle(1000);
        assertTrue(activity.isFinishing());
    }
}
