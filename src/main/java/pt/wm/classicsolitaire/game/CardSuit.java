/*
 * Pairs each suit with its foundation index and a one-letter initial, which getType returns.
 * Because the values follow declaration order, getValue always equals ordinal().
 */
package pt.wm.classicsolitaire.game;

/**
 * getValue is the index of the suit's foundation, so the values are 0 to 3 in declaration order.
 * Spades and clubs are black, hearts and diamonds red.
 */
public enum CardSuit
{
    SPADES(0, "S"),
    CLUBS(1, "C"),
    HEARTS(2, "H"),
    DIAMONDS(3, "D");

    private final int value;
    private final String type;

    CardSuit(int value, String type)
    {
        this.value = value;
        this.type = type;
    }

    public int getValue()
    {
        return value;
    }

    public String getType()
    {
        return type;
    }
}
