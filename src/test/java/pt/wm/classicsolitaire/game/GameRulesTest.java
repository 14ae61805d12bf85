/*
 * Checks Game's Klondike rules and scoring on hand-laid tables. Each test gets a dealt Game with
 * stock, waste and tableau emptied, and the helpers place chosen cards on columns, the waste and
 * foundations. Scores are compared with Constants and literal sums. Records are read back through
 * StatsManager, and delegate calls and looper idling let the posted win handling run.
 */
package pt.wm.classicsolitaire.game;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pt.wm.classicsolitaire.classes.manager.PreferencesManager;
import pt.wm.classicsolitaire.classes.manager.StatsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Klondike's rules and scoring as Game keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private Game game;

    @Before
    public void emptyTable() {
        // Constructing a Game deals and counts a game. The clears leave only the foundations,
        // which the first rule test expects to be empty.
        game = new Game();
        game.stock.clear();
        game.waste.clear();
        for (ArrayList<Card> column : game.tableau) {
            column.clear();
        }
    }

    private static Card card(CardRank rank, CardSuit suit, boolean faceUp) {
        Card card = new Card(rank, suit);
        // isFlipped true is used here as face up.
        card.isFlipped = faceUp;
        return card;
    }

    private Card onColumn(int column, CardRank rank, CardSuit suit, boolean faceUp) {
        Card card = card(rank, suit, faceUp);
        game.tableau.get(column).add(card);
        return card;
    }

    private Card onWaste(CardRank rank, CardSuit suit) {
        Card card = card(rank, suit, true);
        game.waste.add(card);
        return card;
    }

    /**
     * Relies on CardRank.values() running from ace upwards, so the pile builds bottom to top. With
     * upTo 1 only the ace is added. suit.getValue() indexes the foundation list.
     */
    private void fillFoundation(CardSuit suit, int upTo) {
        for (CardRank rank : CardRank.values()) {
            if (rank.getValue() <= upTo) {
                game.foundation.get(suit.getValue()).add(card(rank, suit, true));
            }
        }
    }

    private static ArrayList<Card> list(Card... cards) {
        ArrayList<Card> list = new ArrayList<>();
        for (Card card : cards) {
            list.add(card);
        }
        return list;
    }

    @Test
    public void aNewGameDealsTwentyEightCardsInSevenColumnsAndLeavesTwentyFourInTheStock() {
        // Read before dealing, since the constructor adds one to the total.
        long games = StatsManager.getTotalGames();
        Game dealt = new Game();
        HashSet<String> seen = new HashSet<>();
        for (int column = 0; column < 7; column++) {
            // Column i holds i + 1 cards, so 1 + 2 + ... + 7 = 28 are dealt and 52 - 28 = 24
            // remain.
            assertEquals(column + 1, dealt.tableau.get(column).size());
            for (Card card : dealt.tableau.get(column)) {
                seen.add(card.toString());
            }
        }
        for (Card card : dealt.stock) {
            seen.add(card.toString());
        }
        assertEquals(24, dealt.stock.size());
        // 52 distinct names across columns and stock show that no card is dealt twice.
        assertEquals(52, seen.size());
        assertEquals(4, dealt.foundation.size());
        assertEquals(games + 1, StatsManager.getTotalGames());
    }

    @Test
    public void foundationsBuildUpBySuitFromTheAce() {
        assertTrue(game.canDropCardOnFoundation(card(CardRank.ACE, CardSuit.HEARTS, true)));
        // Only an ace starts a foundation, and after it only the next rank of the same suit fits.
        assertFalse(game.canDropCardOnFoundation(card(CardRank.TWO, CardSuit.HEARTS, true)));
        fillFoundation(CardSuit.HEARTS, 1);
        assertTrue(game.canDropCardOnFoundation(card(CardRank.TWO, CardSuit.HEARTS, true)));
        assertFalse(game.canDropCardOnFoundation(card(CardRank.THREE, CardSuit.HEARTS, true)));
        assertFalse(game.canDropCardOnFoundation(card(CardRank.TWO, CardSuit.SPADES, true)));
    }

    @Test
    public void columnsTakeAKingWhenEmptyAndOtherwiseOneRankLowerInTheOtherColour() {
        // Cases on an eight of spades: 7H fits; a 7D with 6C fits as a run; 7C is the same colour;
        // 6H skips a rank; a king fits only an empty column.
        assertTrue(game.canDropCards(list(card(CardRank.KING, CardSuit.CLUBS, true)), 0));
        assertFalse(game.canDropCards(list(card(CardRank.QUEEN, CardSuit.CLUBS, true)), 0));
        onColumn(1, CardRank.EIGHT, CardSuit.SPADES, true);
        assertTrue(game.canDropCards(list(card(CardRank.SEVEN, CardSuit.HEARTS, true)), 1));
        assertTrue(game.canDropCards(list(card(CardRank.SEVEN, CardSuit.DIAMONDS, true), card(CardRank.SIX, CardSuit.CLUBS, true)), 1));
        assertFalse(game.canDropCards(list(card(CardRank.SEVEN, CardSuit.CLUBS, true)), 1));
        assertFalse(game.canDropCards(list(card(CardRank.SIX, CardSuit.HEARTS, true)), 1));
        assertFalse(game.canDropCards(list(card(CardRank.KING, CardSuit.HEARTS, true)), 1));
    }

    @Test
    public void aFanIsTheFaceUpCardWithTheCardsOnIt() {
        Card down = onColumn(0, CardRank.NINE, CardSuit.CLUBS, false);
        Card eight = onColumn(0, CardRank.EIGHT, CardSuit.HEARTS, true);
        Card seven = onColumn(0, CardRank.SEVEN, CardSuit.SPADES, true);
        assertEquals(list(eight, seven), new ArrayList<>(game.fanBeginningWithCard(eight)));
        // A face-down card starts no fan.
        assertNull(game.fanBeginningWithCard(down));
    }

    @Test
    public void drawingMovesOneOrThreeFromTheStockAndUndoingReturnsThemInOrder() {
        Card first = card(CardRank.TWO, CardSuit.CLUBS, false);
        Card second = card(CardRank.THREE, CardSuit.CLUBS, false);
        Card third = card(CardRank.FOUR, CardSuit.CLUBS, false);
        Card fourth = card(CardRank.FIVE, CardSuit.CLUBS, false);
        // The last element is the top of the stock, so first is dealt first.
        game.stock.addAll(list(fourth, third, second, first));

        // Fresh preferences mean one-card draw. The deal is recorded as STOCK_TO_WASTE and counts
        // as a movement.
        assertEquals(list(first), game.didDealCard());
        assertEquals(HistoryMovement.STOCK_TO_WASTE, game.histories.get(0).movement);
        assertEquals(1, game.getMovements());

        // The setting applies from the next deal, which takes the remaining three in order second,
        // third, fourth.
        PreferencesManager.setIsThreeCardDraw(true);
        assertEquals(list(second, third, fourth), game.didDealCard());
        assertFalse(game.canDealCard());
        // Undoing three hands them back reversed and leaves second on top of the stock again.
        assertEquals(list(fourth, third, second), game.didUndoDealCard(3));
        assertSame(second, game.stock.get(game.stock.size() - 1));

        game.stock.clear();
        game.stock.add(fourth);
        assertEquals(list(fourth), game.didDealCard(false));
        assertEquals(2, game.getMovements());
    }

    @Test
    public void eachKindOfMoveScoresAndTheScoreNeverGoesBelowZero() {
        Card five = onColumn(0, CardRank.FIVE, CardSuit.SPADES, true);
        // 4H onto 5S from the waste scores SCORE_WASTE_TABLEAU. The next sum shows that is 5, and
        // waste to foundation is 10.
        assertTrue(game.didDropCards(list(onWaste(CardRank.FOUR, CardSuit.HEARTS)), 0, 0, 0, true, null));
        assertEquals(Constants.SCORE_WASTE_TABLEAU, game.getPoints());

        game.didDropCardOnFoundation(onWaste(CardRank.ACE, CardSuit.CLUBS), 0, 0, true, null);
        assertEquals(5 + 10, game.getPoints());

        onColumn(1, CardRank.KING, CardSuit.DIAMONDS, false);
        Card ace = onColumn(1, CardRank.ACE, CardSuit.DIAMONDS, true);
        // Taking the ace exposes the face-down king. The turn adds SCORE_TURN_TABLEAU, which the
        // later total of 30 shows is 5 (5 + 10 + 10 + 5). The history may instead record
        // didFlipAbove.
        game.didDropCardOnFoundation(ace, 0, 0, false, null);
        assertEquals(5 + 10 + 10 + Constants.SCORE_TURN_TABLEAU, game.getPoints());
        assertTrue(game.tableau.get(1).get(0).isFlipped || game.histories.get(2).didFlipAbove);

        onColumn(2, CardRank.SIX, CardSuit.HEARTS, true);
        // Moves 5S with the 4H on it onto 6H. Tableau to tableau adds nothing, so the total stays
        // 30.
        game.didDropCards(list(five, game.tableau.get(0).get(1)), 2, 0, 0, false, null);
        assertEquals(30, game.getPoints());
        assertEquals(HistoryMovement.TABLEAU_TO_TABLEAU, game.histories.get(3).movement);

        // A dealt game with column 0 reset to a lone 3C. Moving 2H down from the foundation would
        // cost points, but the score starts at 0 and stays there.
        Game fresh = new Game();
        fresh.tableau.get(0).clear();
        Card two = card(CardRank.TWO, CardSuit.HEARTS, true);
        fresh.tableau.get(0).add(card(CardRank.THREE, CardSuit.CLUBS, true));
        fresh.foundation.get(CardSuit.HEARTS.getValue()).add(card(CardRank.ACE, CardSuit.HEARTS, true));
        fresh.foundation.get(CardSuit.HEARTS.getValue()).add(two);
        fresh.didDropCards(list(two), 0, 0, 0, false, null);
        assertEquals(HistoryMovement.FOUNDATION_TO_TABLEAU, fresh.histories.get(0).movement);
        assertEquals(0, fresh.getPoints());
        // The two now leaves a column, so it scores as tableau to foundation.
        fresh.didDropCardOnFoundation(two, 0, 0, false, null);
        assertEquals(Constants.SCORE_TABLEAU_FOUNDATION, fresh.getPoints());
    }

    @Test
    public void twoPointsComeOffOncePerTenSecondsWhileTheScoreCoversThem() {
        game.didDropCardOnFoundation(onWaste(CardRank.ACE, CardSuit.CLUBS), 0, 0, true, null);
        // Trace: 10 points; at 9990 ms no penalty; crossing 10 s gives 8; 11001 is the same
        // window; 20010, 30003, 40000 and 50008 each take 2 (6, 4, 2, 0); at 60000 nothing is left
        // to cover.
        game.setGameTime(9990);
        assertEquals(10, game.getPoints());
        game.setGameTime(10004);
        assertEquals(8, game.getPoints());
        game.setGameTime(11001);
        assertEquals(8, game.getPoints());
        game.setGameTime(20010);
        game.setGameTime(30003);
        game.setGameTime(40000);
        game.setGameTime(50008);
        assertEquals(0, game.getPoints());
        game.setGameTime(60000);
        assertEquals(0, game.getPoints());
    }

    @Test
    public void theLastCardUpWinsWithATimeBonusAndSavesTheRecords() {
        for (CardSuit suit : CardSuit.values()) {
            fillFoundation(suit, suit == CardSuit.SPADES ? 12 : 13);
        }
        Card king = onColumn(0, CardRank.KING, CardSuit.SPADES, true);
        // No screen is attached, so scoreUpdated runs the block at once instead of after an
        // animation.
        game.delegate = new Game.GameDelegate() {
            public void movementsUpdated() { }

            public void gameWonAnimation() { }

            public void gameWon() { }

            public void scoreUpdated(Runnable block) {
                // The screen runs the block once its score animation ends.
                if (block != null) {
                    block.run();
                }
            }

            public void gameStarted() { }
        };
        // Set while the score is 0, so no timed penalty applies. Later the bonus is 700000 / 350
        // seconds = 2000, for a total of 10 + 2000 = 2010.
        game.setGameTime(350000);
        game.didDropCardOnFoundation(king, 0, 0, false, null);
        assertTrue(game.gameWon());
        // The win handling is posted, so the looper is advanced before records are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        assertEquals(10 + 700000 / 350, game.getPoints());
        assertTrue(game.newBestScore);
        assertEquals(1, StatsManager.getTotalVictories());
        assertEquals(game.getPoints(), StatsManager.getBestGame());
        // The king was the only move, so the best movement count is 1.
        assertEquals(1, StatsManager.getBestMovements());
    }

    @Test
    public void autoMovePlaysOneColumnTopOrTheWasteToTheFoundations() {
        // With nothing playable it reports false.
        assertFalse(game.doAutoMove(0, 0, null));
        Card wasteAce = onWaste(CardRank.ACE, CardSuit.HEARTS);
        Card columnAce = onColumn(3, CardRank.ACE, CardSuit.CLUBS, true);
        // Each call plays a single card, and the column's top card is tried before the waste.
        assertTrue(game.doAutoMove(0, 0, null));
        assertSame(columnAce, game.foundation.get(CardSuit.CLUBS.getValue()).get(0));
        assertTrue(game.doAutoMove(0, 0, null));
        assertSame(wasteAce, game.foundation.get(CardSuit.HEARTS.getValue()).get(0));

        Card five = onColumn(4, CardRank.FIVE, CardSuit.DIAMONDS, true);
        onColumn(5, CardRank.SIX, CardSuit.SPADES, true);
        // A card with no foundation place goes onto a column it fits: 5D onto 6S in column 5. 9H
        // fits nowhere, so false.
        assertTrue(game.doAutoMoveForCards(list(five), 0, 0, null));
        assertSame(five, game.tableau.get(5).get(1));
        assertFalse(game.doAutoMoveForCards(list(onColumn(6, CardRank.NINE, CardSuit.HEARTS, true)), 0, 0, null));
    }

    @Test
    public void availableMovesListEveryFitFromTheColumnsAndTheWaste() {
        // Expected moves: 1S from column 0 to its foundation, 7D onto 8S, and 7H from the waste
        // onto 8S. The king under the ace and the face-down nine yield nothing.
        onColumn(0, CardRank.KING, CardSuit.CLUBS, true);
        onColumn(0, CardRank.ACE, CardSuit.SPADES, true);
        onColumn(1, CardRank.EIGHT, CardSuit.SPADES, true);
        onColumn(2, CardRank.NINE, CardSuit.HEARTS, false);
        onColumn(2, CardRank.SEVEN, CardSuit.DIAMONDS, true);
        onWaste(CardRank.SEVEN, CardSuit.HEARTS);

        List<Hint> moves = game.availableMoves();
        HashSet<String> kinds = new HashSet<>();
        for (Hint hint : moves) {
            kinds.add(hint.movement + " " + hint.cards.get(0));
        }
        assertEquals(3, moves.size());
        assertTrue(kinds.contains("TABLEAU_TO_FOUNDATION Card: 1S"));
        assertTrue(kinds.contains("TABLEAU_TO_TABLEAU Card: 7D"));
        assertTrue(kinds.contains("WASTE_TO_TABLEAU Card: 7H"));
    }
}
