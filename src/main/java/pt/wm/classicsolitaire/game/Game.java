/*
 * Holds the state of a solitaire deal and applies moves to it: a stock, a waste,
 * Constants.NUM_TABLEAUS tableau columns and one foundation per suit. Callers first ask a can*
 * method, then call the matching did* method, which does not recheck legality. That method records
 * a History with its points, moves the cards, asks the view delegate to animate and flip, and
 * tells the game delegate to refresh the score and move count. The didUndo* methods move cards
 * back without touching histories or movements. The score is the history points, minus a time
 * penalty that setGameTime accrues, plus a win bonus that doGameWon pays in timed steps.
 */
package pt.wm.classicsolitaire.game;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.wm.classicsolitaire.classes.manager.PreferencesManager;
import pt.wm.classicsolitaire.classes.manager.StatsManager;
import pt.wm.classicsolitaire.classes.utils.Log;

public class Game
{
    /**
     * Receives animation requests. fromTableau is -1 when the cards did not leave a tableau
     * column, and block is passed through untouched from the caller.
     */
    public interface GameViewDelegate
    {
        void flipCard(Card card);
        void didDropCardsOnFoundation(Card card, int suit, int fromTableau, long delayFinish, long delayFlip, boolean wasOnWaste, Runnable block);
        void didDropCardsOnTableau(Card card, int fromTableau, int toTableau, long delayFinish, long delayFlip, boolean wasOnWaste, Runnable block);
        void didDropCardsOnFoundation(ArrayList<Card> cards, int suit, int fromTableau, long delayFinish, long delayFlip, boolean wasOnWaste, Runnable block);
        void didDropCardsOnTableau(ArrayList<Card> cards, int fromTableau, int toTableau, long delayFinish, long delayFlip, boolean wasOnWaste, Runnable block);
    }

    /**
     * Notified after state changes. scoreUpdated gets a non-null runnable only for the last
     * win-bonus step.
     */
    public interface GameDelegate
    {
        void movementsUpdated();
        void gameWonAnimation();
        void gameWon();
        void scoreUpdated(Runnable block);
        void gameStarted();
    }

    /**
     * Draw pile; its top card is the last element, which didDealCard takes first.
     */
    public ArrayList<Card> stock;

    /**
     * Dealt cards; the playable card is the last element.
     */
    public ArrayList<Card> waste;

    /**
     * Column i is dealt i+1 cards; each column's last element is its exposed top card.
     */
    public ArrayList<ArrayList<Card>> tableau;

    /**
     * Indexed by CardSuit.getValue(); each pile grows from the ace upward.
     */
    public ArrayList<ArrayList<Card>> foundation;

    /**
     * Moves in the order made. getPoints sums their points, so a move missing from this list adds
     * nothing to the score.
     */
    public ArrayList<History> histories;

    public boolean newBestScore;

    /**
     * While true, stackWithCard returns the waste for any card it finds nowhere else, which lets
     * cheatGame move cards out of the middle of the waste.
     */
    public boolean isCheating = false;

    private long _movements;
    /**
     * Elapsed play time in milliseconds; setGameTime and doGameWon divide it by 1000.
     */
    private long _gameTime;

    public long autoHintTimer;

    /**
     * The column the opening deal moves on to; GameView writes it while dealing.
     */
    public int tableauToDraw;

    public GameDelegate delegate;
    public GameViewDelegate delegateView;

    public Game()
    {
        freshGame();
    }

    /**
     * Total time penalty. getPoints may lower it so that the score never drops below zero.
     */
    long timePointsDecrement;
    /**
     * Win bonus, raised step by step by addPoints.
     */
    long extraPoints;

    /**
     * Score = sum of history points - time penalty + bonus. This getter can change
     * timePointsDecrement.
     */
    public long getPoints()
    {
        long acumPoints = 0;
        long auxTotal;
        if(histories != null && histories.size() >0)
        {
            for (History h : histories)
            {
                acumPoints+= h.points;
            }
        }

        auxTotal = acumPoints - timePointsDecrement;
        auxTotal += extraPoints;

        // A negative total is cleared by shrinking the penalty itself, so the overshoot is gone
        // for good. With 10 history points and a penalty of 14, the total is -4, the penalty
        // becomes 10 and the result is 0.
        if(auxTotal < 0)
        {
            timePointsDecrement += auxTotal;
            auxTotal = 0;
        }

        return auxTotal;
    }

    public long getMovements()
    {
        return _movements;
    }

    public void updateMovements(long value)
    {
        _movements += value;

        if(delegate !=null)
            delegate.movementsUpdated();
    }

    /**
     * Deals from the end of the shuffled deck: column i takes i+1 cards, so 7 columns use 28 cards
     * and the other 24 become the stock. Every card starts face down, as the Card constructor sets
     * it.
     */
    private void freshGame()
    {
        ArrayList<Card> deck = Card.generateDeckShuffled(true);

        _movements = 0;
        newBestScore = false;

        // This runs before resetHistory, so histories can still be null when setGameTime calls
        // getPoints; getPoints checks for null.
        setGameTime(0);
        timePointsDecrement = 0;
        extraPoints = 0;
        this.autoHintTimer = Constants.AUTO_START_HINT_DELAY;

        foundation = new ArrayList<ArrayList<Card>>();
        tableau = new ArrayList<ArrayList<Card>>();
        waste = new ArrayList<>();

        resetHistory();

        for (int i = 0; i < CardSuit.values().length; i++)
            foundation.add(new ArrayList<>());

        for (int i = 0; i < Constants.NUM_TABLEAUS; i++)
        {
            ArrayList<Card> arr = new ArrayList<>();

            for (int j = 0; j < i+1; j++)
            {
                arr.add(deck.get(deck.size()-1));
                deck.remove(deck.size()-1);
            }
            tableau.add(arr);
        }

        stock = deck;

        // Each Game that is constructed counts as a started game in the stats.
        StatsManager.addTotalGames(1);
    }

    /**
     * True only when every foundation holds as many cards as there are ranks.
     */
    public boolean gameWon()
    {
        for (int i = 0; i < foundation.size(); i++)
        {
            if (foundation.get(i).size() != CardRank.values().length)
                return false;
        }

        return true;
    }

    /**
     * Only the card's own suit pile is searched. contains compares with Object.equals, so it
     * matches this exact Card object.
     */
    public ArrayList<Card> foundationWithCard(Card card)
    {
        ArrayList<Card> foundt = foundation.get(card.suit.getValue());
        if (foundt != null && foundt.contains(card))
        {
            return foundt;
        }

        return null;
    }

    public ArrayList<Card> tableauWithCard(Card card)
    {
        for (int i = 0; i < tableau.size(); i++)
        {
            ArrayList<Card> row = tableau.get(i);
            if (row.contains(card))
            {
                return row;
            }
        }
        return null;
    }

    /**
     * Searches the foundations, then the tableau, then the waste. A waste match needs the card to
     * equal the waste top by rank and suit, unless isCheating is set; otherwise it logs the miss
     * and returns null.
     */
    public ArrayList<Card> stackWithCard(Card card)
    {
        ArrayList<Card> arrayWithTheCard = foundationWithCard(card);

        if (arrayWithTheCard == null)
            arrayWithTheCard = tableauWithCard(card);

        if ((arrayWithTheCard == null && waste.get(waste.size()-1).equals(card)) || (arrayWithTheCard == null && isCheating == true))
            arrayWithTheCard = waste;

        if (arrayWithTheCard == null)
            Log.e("Game", "Card Not Found");

        return arrayWithTheCard;
    }

    public ArrayList<Card> foundationWithSuit(CardSuit suit)
    {
        return foundation.get(suit.getValue());
    }

    /**
     * Returns a live subList view from the card to the top of its pile. A structural change to
     * that pile invalidates the view, which is why availableMoves copies it. Returns null for a
     * face-down card or one that is not found.
     */
    public List<Card> fanBeginningWithCard(Card card)
    {
        ArrayList<Card> tab = stackWithCard(card);
        if (card.isFlipped && tab != null)
        {
            return tab.subList(tab.indexOf(card), tab.size());
        }
        return null;
    }

    /**
     * An empty foundation takes only an ace; otherwise the card's rank value must be one more than
     * the top card's, for example 5 on 4.
     */
    public boolean canDropCardOnFoundation(Card card)
    {
        ArrayList<Card> fdt = this.foundation.get(card.suit.getValue());

        if (fdt.size() == 0)
        {
            return card.rank == CardRank.ACE;
        } else
        {
            Card fdtCard = fdt.get(fdt.size() - 1);
            return (card.rank.getValue() == (fdtCard.rank.getValue() + 1) && card.suit == fdtCard.suit);
        }
    }

    /**
     * A card found in a column is scored as a tableau move; any other card is scored as a waste
     * move. Game never sets isFlipped itself; when the card under the moved one is face down, it
     * adds SCORE_TURN_TABLEAU and asks the view to flip that card.
     */
    public void didDropCardOnFoundation(Card card, long delayFinish, long delayFlip, boolean wasOnWaste, Runnable block)
    {
        History history = new History();
        ArrayList<Card> cards = new ArrayList<>();
        cards.add(card);
        history.cards = cards;

        if (tableauWithCard(card) != null)
        {
            history.movement = HistoryMovement.TABLEAU_TO_FOUNDATION;
            history.points = Constants.SCORE_TABLEAU_FOUNDATION;
            history.tableau = cardTableau(card);
        } else
        {
            history.movement = HistoryMovement.WASTE_TO_FOUNDATION;
            history.points = Constants.SCORE_WASTE_FOUNDATION;
        }

        histories.add(history);

        ArrayList<Card> stack = stackWithCard(card);
        // A stack that is not a tableau column gets no flip check and a column index of -1.
        boolean stackIsWaste = !tableau.contains(stack);

        Card cardToFlip = null;

        // size-2 is the card just under the moved top card; for example, a column of 4 checks
        // index 2.
        if (!stackIsWaste && stack.size() > 1 && !stack.get(stack.size() - 2).isFlipped)
        {
            history.didFlipAbove = true;
            history.points += Constants.SCORE_TURN_TABLEAU;
            cardToFlip = stack.get(stack.size() - 2);
        }

        int tableauIndex = -1;
        // The index is looked up before the removal, because a one-card column is empty afterwards
        // and its card could no longer be found there.
        if (!stackIsWaste && stack.size() > 0)
            tableauIndex = cardTableau(stack.get(0));

        stack.remove(card);
        foundation.get(card.suit.getValue()).add(card);

        if (delegateView != null)
        {
            delegateView.didDropCardsOnFoundation(card, card.suit.getValue(), tableauIndex, delayFinish, delayFlip, wasOnWaste, block);

            if (cardToFlip != null)
                delegateView.flipCard(cardToFlip);
        }

        if (delegate != null)
            delegate.scoreUpdated(null);

        // The move is counted after the delegates are notified, then the win check may start the
        // bonus sequence.
        updateMovements(1);

        if (this.gameWon())
            doGameWon();
    }

    /**
     * The bonus is EXTRA_POINTS divided by whole seconds played, paid in 20 equal parts posted 0
     * to 1900 ms later. For 350000 ms the bonus is 700000/350 = 2000, so each step adds 100;
     * integer division drops any remainder. Only the last step passes the runnable to
     * scoreUpdated, and when it runs it records the final score in StatsManager and calls gameWon.
     */
    public void doGameWon()
    {
        if (delegate != null)
            delegate.gameWonAnimation();

        long points = Constants.EXTRA_POINTS /(this._gameTime == 0 ? 1 : this._gameTime/1000);
        long d = 100;

        for (int i = 0; i < 20; i++)
        {
            addPoints(points/20, d*i, i < 19 ? null : new Runnable()
            {
                @Override
                public void run()
                {
                    long totalPoints = getPoints();

                    //save score
                    {
                        StatsManager.addTotalVictories(1);
                        StatsManager.addTotalPoints(totalPoints);
                        newBestScore = StatsManager.setBestGame(totalPoints);
                        StatsManager.setBestMovements(_movements);
                    }

                    if (delegate != null)
                        delegate.gameWon();
                }
            });
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the call needs a looper thread.
     * extraPoints changes when the post runs, not when addPoints is called.
     */
    private void addPoints(final long points, long delay, final Runnable block)
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                extraPoints += points;

                if (delegate != null)
                {
                    delegate.scoreUpdated(block);
                }
            }

        }, delay);
    }

    public boolean isCardInFoundation(Card card)
    {
        return foundationWithCard(card) != null;
    }

    /**
     * Only cards.get(0), the base of the moving fan, is checked: a king may go onto an empty
     * column, and any card may go onto a top card one rank higher of the other color. No other
     * card may go onto an empty column.
     */
    public boolean canDropCards(ArrayList<Card> cards, int index)
    {
        ArrayList<Card> stack = tableau.get(index);

        Card card = cards.get(0);

        if (card.rank == CardRank.KING && stack.size() == 0)
            return true;

        if (stack.size() > 0)
        {
            Card tableauCard = stack.get(stack.size() - 1);

            return (card.rank.getValue() == (tableauCard.rank.getValue() - 1) && !card.isSameColor(tableauCard));
        }

        return false;
    }

    /**
     * Finds the source pile from the fan's last card and returns false only when no pile holds it;
     * otherwise it moves the cards and returns true. Scores: 0 from a column,
     * SCORE_FOUNDATION_TABLEAU from a foundation, SCORE_WASTE_TABLEAU from the waste, plus the
     * turn bonus.
     */
    public boolean didDropCards(ArrayList<Card> cards, int toTableau, long delayFinish, long delayFlip, boolean wasOnWaste, Runnable block)
    {
        Card card = cards.get(cards.size() - 1);

        ArrayList<Card> stack;

        stack = stackWithCard(card);

        if (stack == null)
            return false;

        History history = new History();
        history.cards = cards;
        boolean stackIsTableau = false;

        if (tableauWithCard(card) != null)
        {
            stackIsTableau = true;
            history.movement = HistoryMovement.TABLEAU_TO_TABLEAU;
            history.points = 0;
        } else
        {
            if (foundationWithCard(card) != null)
            {
                history.movement = HistoryMovement.FOUNDATION_TO_TABLEAU;
                history.points = Constants.SCORE_FOUNDATION_TABLEAU;
            } else
            {
                history.movement = HistoryMovement.WASTE_TO_TABLEAU;
                history.points = Constants.SCORE_WASTE_TABLEAU;
            }

        }

        // Recorded before the cards move, so this is the source column, or -1 for the waste or a
        // foundation.
        history.tableau = cardTableau(card);
        histories.add(history);

        boolean stackIsWaste = !tableau.contains(stack);

        Card cardToFlip = null;

        // The card just under the fan sits at size - fanSize - 1; moving 3 cards off a 5-card
        // column checks index 1.
        if (!stackIsWaste && stack.size() - cards.size() > 0 && !stack.get(stack.size() - cards.size() - 1).isFlipped)
        {
            history.didFlipAbove = true;
            history.points += Constants.SCORE_TURN_TABLEAU;
            cardToFlip = stack.get(stack.size() - cards.size() - 1);
        }

        int tableauIndex = -1;

        if (stackIsTableau && cards.size() > 0)
        {
            // Read before removeAll, while the fan is still in its source column.
            tableauIndex = cardTableau(cards.get(0));
        }

        stack.removeAll(cards);
        tableau.get(toTableau).addAll(cards);

        if (delegateView != null)
        {
            delegateView.didDropCardsOnTableau(cards, tableauIndex, toTableau, delayFinish, delayFlip, wasOnWaste, block);

            if (cardToFlip != null)
                delegateView.flipCard(cardToFlip);
        }

        if (delegate != null)
            delegate.scoreUpdated(null);

        updateMovements(1);

        return true;
    }

    public int cardTableau(Card card)
    {
        ArrayList<Card> tab = tableauWithCard(card);
        if (tab == null)
        {
            return -1;
        }
        return tableau.indexOf(tab);
    }

    /**
     * Moves up to dealNumCards cards from the waste top back onto the stock top. The returned list
     * starts with the card dealt last, and the stock ends in its order from before the deal.
     */
    public ArrayList<Card> didUndoDealCard(int dealNumCards)
    {
        ArrayList<Card> cards = new ArrayList<>();

        for (int i = 0; i < dealNumCards && waste.size() != 0; i++)
        {
            Card c = waste.get(waste.size() - 1);

            if (c == null)
                break;

            cards.add(c);

            waste.remove(c);
            stock.add(c);
        }

        if (delegate != null)
            delegate.scoreUpdated(null);

        return cards;
    }

    /**
     * Moves the card from wherever stackWithCard finds it onto the waste top; does nothing when
     * the card is not found.
     */
    public void didUndoToWaste(Card card)
    {
        ArrayList<Card> stack = stackWithCard(card);

        if (stack != null)
        {
            stack.remove(card);
            waste.add(card);

            if (delegate != null)
                delegate.scoreUpdated(null);
        }
    }

    /**
     * The first card locates the source pile. The whole list is removed from it and appended to
     * column toTableau in list order.
     */
    public void didUndoCardsToTableau(ArrayList<Card> cards, int toTableau)
    {
        ArrayList<Card> stack = stackWithCard(cards.get(0));

        if (stack != null)
        {
            stack.removeAll(cards);
            tableau.get(toTableau).addAll(cards);

            if (delegate != null)
                delegate.scoreUpdated(null);
        }
    }

    /**
     * Returns the card to its own suit's foundation.
     */
    public void didUndoCardToFoundation(Card card)
    {
        ArrayList<Card> stack = stackWithCard(card);

        if (stack != null)
        {
            stack.remove(card);

            ArrayList<Card> foundt = foundation.get(card.suit.getValue());

            if (foundt != null)
                foundt.add(card);

            if (delegate != null)
                delegate.scoreUpdated(null);
        }
    }

    public boolean canDealCard()
    {
        return stock.size() != 0;
    }

    /**
     * Touches no pile. It adds a STOCK_TO_WASTE entry naming the waste top, with 0 points and no
     * move count.
     */
    public void didUnDealCards()
    {
        if(waste.size() != 0)
        {
            History history = new History();

            history.movement = HistoryMovement.STOCK_TO_WASTE;
            history.cards = new ArrayList<>();
            history.cards.add(waste.get(waste.size()-1));
            histories.add(history);
        }
    }

    public ArrayList<Card> didDealCard()
    {
        return didDealCard(true);
    }

    /**
     * Deals 3 cards in three-card mode and 1 otherwise, each from the stock's end onto the waste's
     * end, and stops when the stock runs out: 2 cards left in three-card mode give 2. The returned
     * list is in deal order. With countMovement false, the deal is neither recorded nor counted.
     */
    public ArrayList<Card> didDealCard(boolean countMovement)
    {
        ArrayList<Card> cards = new ArrayList<>();

        int dealNumCards;

        if (PreferencesManager.getIsThreeCardDraw())
            dealNumCards = 3;
        else
            dealNumCards = 1;

        for (int i = 0; i < dealNumCards && stock.size() != 0; i++)
        {
            Card c = stock.get(stock.size() - 1);

            if (c == null)
                break;

            stock.remove(c);
            waste.add(c);

            cards.add(c);
        }

        if(countMovement)
        {
            History history = new History();

            history.movement = HistoryMovement.STOCK_TO_WASTE;
            history.cards = cards;
            histories.add(history);

            updateMovements(1);
        }

        return cards;
    }

    public boolean canMoveWaste()
    {
        return waste.size() != 0;
    }

    /**
     * Replacing the list also drops the history part of the score to zero.
     */
    public void resetHistory()
    {
        this.histories = new ArrayList<>();
    }

    /**
     * Checks each column's top card in column order, then the waste top, and moves the first card
     * that fits to its foundation. At most one card moves per call, and the result says whether
     * one did.
     */
    public boolean doAutoMove(long delayFinish, long delayFlip, final Runnable block)
    {
        //try foundation for tableau
        for (ArrayList<Card> row : tableau)
        {
            if (row.size() == 0)
                continue;

            Card card = row.get(row.size() - 1);

            if (card != null)
            {
                if (canDropCardOnFoundation(card))
                {
                    didDropCardOnFoundation(card, delayFinish, delayFlip, waste.contains(card), block);
                    return true;
                }
            }
        }

        //try foundation for waste
        if (waste.size() > 0 && canDropCardOnFoundation(waste.get(waste.size() - 1)))
        {
            Card card = waste.get(waste.size() - 1);
            didDropCardOnFoundation(card, delayFinish, delayFlip, true, block);
            return true;
        }

        return false;
    }

    /**
     * Moves every card into the waste from the columns, then the foundations, then the stock. It
     * then scans the waste for the first card that canDropCards accepts on columns 0 to 3 and
     * moves it with didDropCards, which records it and counts it as a move. The loop ends only
     * when the waste is empty.
     */
    public void cheatGame()
    {
        isCheating = true;

        for (ArrayList<Card> row : tableau)
        {
            waste.addAll(row);
            row.clear();
        }

        for (ArrayList<Card> row : foundation)
        {
            waste.addAll(row);
            row.clear();
        }

        waste.addAll(stock);
        stock.clear();

        do
        {
            for (Card c : waste)
            {
                boolean moved = false;
                for (int i = 0; i < 4; i++)
                {
                    ArrayList<Card> cards = new ArrayList<>();
                    cards.add(c);

                    if (canDropCards(cards, i))
                    {
                        didDropCards(cards, i, 200, 200, false, null);
                        moved = true;
                        break;
                    }
                }

                // Leaving the for-each right after didDropCards has changed the waste avoids
                // ConcurrentModificationException on the next iteration; the do-while then rescans
                // from the start.
                if(moved)
                    break;
            }
        }while (waste.size() != 0);

        isCheating = false;
    }

    /**
     * A single card goes to its foundation first if it fits. Otherwise the fan goes to the
     * lowest-indexed other column that accepts it. Returns false for null or empty input, or when
     * nothing fits.
     */
    public boolean doAutoMoveForCards(ArrayList<Card> cards, long delayFinish, long delayFlip, final Runnable block)
    {
        if (cards == null || cards.size() == 0)
            return false;

        if (cards.size() == 1)
        {
            if (canDropCardOnFoundation(cards.get(0)))
            {
                didDropCardOnFoundation(cards.get(0), delayFinish, delayFlip, waste.contains(cards.get(0)), block);
                return true;
            }
        }

        for (int i = 0; i < tableau.size(); i++)
        {
            if (cardTableau(cards.get(0)) != i && canDropCards(cards, i))
            {
                didDropCards(cards, i, delayFinish, delayFlip, waste.contains(cards.get(0)), block);
                return true;
            }
        }
        return false;
    }

    /**
     * For each column, the first face-up card and the fan above it are considered: a one-card fan
     * may go to its foundation, and the fan may go to any other column that accepts it. Waste-top
     * hints follow, and the list order is randomized.
     */
    public ArrayList<Hint> availableMoves()
    {
        ArrayList<Hint> moves = new ArrayList<>();

        for (int i = 0; i < tableau.size(); i++)
        {
            int fanSize = 0;

            ArrayList<Card> tab = tableau.get(i);

            for (Card card : tab)
            {
                if (!card.isFlipped)
                    continue;

                //tableau starting with a king: only its last card can move, to the foundation
                if (tableau.get(i).size() > 0 && tableau.get(i).get(0).equals(card) && card.rank == CardRank.KING)
                {
                    Card lastCard = tableau.get(i).get(tableau.get(i).size() - 1);

                    if (lastCard != null)
                    {
                        if (canDropCardOnFoundation(lastCard))
                        {
                            // Unset int fields keep their default of 0, so a reader must check
                            // movement before using fromTableau or toTableau.
                            Hint hint = new Hint();
                            hint.fromTableau = i;
                            hint.cards = new ArrayList<>();
                            hint.cards.add(lastCard);
                            hint.movement = HistoryMovement.TABLEAU_TO_FOUNDATION;
                            moves.add(hint);
                        }
                    }
                    break;
                }

                List<Card> temp = fanBeginningWithCard(card);

                if (temp == null)
                {
                    continue;
                }

                ArrayList<Card> cards = new ArrayList<>(temp);
                fanSize = cards.size();

                if (fanSize == 0)
                {
                    continue;
                }

                if (fanSize == 1 && canDropCardOnFoundation(cards.get(0)))
                {
                    Hint fHint = new Hint();
                    fHint.fromTableau = i;
                    fHint.cards = cards;
                    fHint.movement = HistoryMovement.TABLEAU_TO_FOUNDATION;
                    moves.add(fHint);
                }

                for (int j = 0; j < tableau.size(); j++)
                {
                    if (i != j && canDropCards(cards, j))
                    {
                        Hint hint = new Hint();
                        hint.fromTableau = i;
                        hint.toTableau = j;
                        hint.cards = cards;
                        hint.movement = HistoryMovement.TABLEAU_TO_TABLEAU;
                        moves.add(hint);
                    }
                }
                // Only the first face-up card of each column is examined.
                break;
            }
        }

        if (waste.size() > 0)
        {
            Card card = waste.get(waste.size() - 1);
            ArrayList<Card> cards = new ArrayList<>();
            cards.add(card);

            if (canDropCardOnFoundation(card))
            {
                Hint hint = new Hint();
                hint.cards = cards;
                hint.movement = HistoryMovement.WASTE_TO_FOUNDATION;
                moves.add(hint);
            }

            for (int i = 0; i < tableau.size(); i++)
            {
                if (canDropCards(cards, i))
                {
                    Hint hint = new Hint();
                    hint.toTableau = i;
                    hint.cards = cards;
                    hint.movement = HistoryMovement.WASTE_TO_TABLEAU;
                    moves.add(hint);
                }
            }
        }

        Collections.shuffle(moves);

        return moves;
    }

    /**
     * Jumping across several periods in one call still deducts only once, because the test only
     * asks whether any boundary was crossed.
     */
    public void setGameTime(long time)
    {
        // The clock ticks about once a second, never exactly on the millisecond, so a period
        // counts as reached when the time passes its multiple of 10 s (10000, 20000 ms…).
        boolean reachedNewPeriod = time / (Constants.TIME_POINTS_DECREMENT*1000) > this._gameTime / (Constants.TIME_POINTS_DECREMENT*1000);
        this._gameTime = time;

        // Deducts TIME_POINTS_DECREMENT_AMOUNT (2) once per period reached, when the score can
        // cover it.
        if(getPoints() >= Constants.TIME_POINTS_DECREMENT_AMOUNT && this._gameTime > 0 && reachedNewPeriod)
        {
            timePointsDecrement += Constants.TIME_POINTS_DECREMENT_AMOUNT;

            if(this.delegate!=null)
                this.delegate.scoreUpdated(null);
        }
    }

    public long getGameTime()
    {
        return this._gameTime;
    }
}
