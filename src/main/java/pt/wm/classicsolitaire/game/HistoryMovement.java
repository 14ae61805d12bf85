/*
 * Kinds of move recorded in History and offered as Hint movements.
 */
package pt.wm.classicsolitaire.game;

public enum HistoryMovement
{
    STOCK_TO_WASTE,
    WASTE_TO_FOUNDATION,
    WASTE_TO_TABLEAU,
    TABLEAU_TO_FOUNDATION,
    TABLEAU_TO_TABLEAU,
    FOUNDATION_TO_TABLEAU,
}
