/*
 * Holds each rank's number, ace low and king high. The declaration order matches the values, so
 * ordinal() always equals getValue() minus one.
 */
package pt.wm.classicsolitaire.game;

/**
 * Values run from 1 (ace) to 13 (king), so the rules can compare neighbours with +1 and -1.
 */
public enum CardRank
{
    ACE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5),
    SIX(6),
    SEVEN(7),
    EIGHT(8),
    NINE(9),
    TEN(10),
    JACK(11),
    QUEEN(12),
    KING(13);

    private final int value;

    CardRank(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
