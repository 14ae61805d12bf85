/*
 * Adds the card's view to the game view and, when a view comes back, waits for its first layout
 * before the move animation starts.
 */
package pt.wm.classicsolitaire.views.game;

import java.util.ArrayList;

import pt.wm.classicsolitaire.game.Card;

class AddCardViewRunnable extends GameView.CardRunnable {
	final GameView gameView;

	AddCardViewRunnable(GameView gameView, float x, float y, Card card, ArrayList<Card> columnCards, int i) {
		gameView.super(x, y, card, columnCards, i);
		this.gameView = gameView;
	}

	@Override
	public void run() {
		
		// A null result registers no listener, so this card gets no deal animation.
		CardView cv = gameView.addCardViewToSubView(c);
		if (cv != null)
			cv.getViewTreeObserver().addOnGlobalLayoutListener(new CardViewLayoutListener(this, cX, cY, c, columnCards, cI, cv));
	}

}
