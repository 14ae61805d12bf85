/*
 * Models one playing card, its suit, rank and face-up flag, with color and suit comparisons. It
 * also builds a full deck of one card per suit and rank pair, which can be shuffled.
 */
package pt.wm.classicsolitaire.game;

import java.util.ArrayList;
import java.util.Collections;

public class Card
{
    public CardSuit suit;
    public CardRank rank;
    public boolean isFlipped;

    private Card()
    {
    }

    public Card(CardRank rank, CardSuit suit)
    {
        this.rank = rank;
        this.suit = suit;
        this.isFlipped = false;
    }

    public boolean isBlack()
    {
        return suit == CardSuit.SPADES || suit == CardSuit.CLUBS;
    }

    public boolean isRed()
    {
        return !isBlack();
    }

    public boolean isSameColor(Card c)
    {
        // The result is true exactly when both cards are black or both are red; the same-suit test
        // only short-cuts a case the color tests already cover.
        return this.isSameSuit(c) || (this.isBlack() && c.isBlack()) || (this.isRed() && c.isRed());
    }

    public boolean isSameSuit(Card c)
    {
        return c.suit.equals(this.suit);
    }

    public boolean equals(Card b)
    {
        return this.rank == b.rank && this.suit == b.suit;
    }

    @Override
    public String toString()
    {
        return "Card: " + (rank == null ? "-" : rank.getValue()) + (suit == null ? "-" : suit.getType());
    }



    /**
     * Suits come out in enum order, each with every rank in enum order, so an unshuffled deck is
     * grouped by suit. Game deals from the end of this list.
     */
    public static ArrayList<Card> generateDeckShuffled(boolean shuffle) {
        ArrayList<Card> deck = new ArrayList<Card>();
        for (CardSuit suit : CardSuit.values()) {
            for (CardRank rank : CardRank.values()) {
                Card aux = new Card(rank, suit);
                deck.add(aux);
            }
        }
        if(shuffle)
            Collections.shuffle(deck);
        return deck;
    }
}
