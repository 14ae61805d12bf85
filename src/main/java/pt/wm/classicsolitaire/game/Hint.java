/*
 * One suggested move: source column, target column, cards, and kind.
 */
package pt.wm.classicsolitaire.game;

import java.util.ArrayList;

public class Hint
{
    public int fromTableau;
    public int toTableau;
    public ArrayList<Card> cards;
    public HistoryMovement movement;

}
