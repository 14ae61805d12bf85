/*
 * Waits until a newly added card view has been laid out, then starts a MoveCardViewAnimation
 * toward its deal position, passing a MoveCardRunnable along.
 */
package pt.wm.classicsolitaire.views.game;

import android.graphics.RectF;

import java.util.ArrayList;

import pt.wm.classicsolitaire.game.Card;

class CardViewLayoutListener extends GameView.CardLayoutListener {
	final AddCardViewRunnable parent;

	CardViewLayoutListener(AddCardViewRunnable parent, float x, float y, Card card, ArrayList<Card> cards, int i, CardView cardView) {
		parent.gameView.super(x, y, card, cards, i, cardView);
		this.parent = parent;
	}

	@Override
	public void onGlobalLayout() {
		
		// Layout can be reported before the view has a size; the listener stays until width is
		// positive, then removes itself so the move starts once.
		if (cv.getWidth() > 0) {
			cv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			
			cv.placeHolderFrame = new RectF(this.cX, this.cY, parent.gameView.w, parent.gameView.h);
			
			// cI/2 is integer division: cI 3 gives 0.2*(1+1)*1000 = 400, cI 0 gives 200, so each
			// pair of indices shares one timing value.
			GameView.MoveCardViewAnimation moveCardViewAnimation = parent.gameView.new MoveCardViewAnimation(cv, cX, cY, parent.gameView.w, parent.gameView.h, (long) (0.2f * (cI/2+1) * 1000), new MoveCardRunnable(this));
			cv.startAnimation(moveCardViewAnimation);
			
		}
	}
}
