/*
 * One recorded move: kind, cards, source column, points, and the flip-above flag.
 */
package pt.wm.classicsolitaire.game;

import java.util.ArrayList;

public class History
{
    public HistoryMovement movement;
    public ArrayList<Card> cards;
    public int tableau;
    public long points = 0;
    public boolean didFlipAbove;
}
