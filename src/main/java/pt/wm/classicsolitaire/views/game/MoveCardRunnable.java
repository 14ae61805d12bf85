/*
 * Finishes one dealt card: it flips the card face up if it ends its column and counts down the
 * game view's pending start animations. The last one calls drawCardWithAuto and schedules
 * GameStartedRunnable.
 */
package pt.wm.classicsolitaire.views.game;

import android.view.animation.Animation;

import pt.wm.classicsolitaire.game.Constants;

class MoveCardRunnable implements Runnable {
	final CardViewLayoutListener layoutListener;

	MoveCardRunnable(CardViewLayoutListener layoutListener) {
		this.layoutListener = layoutListener;
	}

	@Override
	public void run() {
		// Only the last card in columnCards flips face up. getCard must not be null here.
		if (layoutListener.cv.getCard().equals(layoutListener.columnCards.get(layoutListener.columnCards.size()-1))) {
			Animation flipAnimation = layoutListener.cv.flipTo((long) (Constants.CARD_FLIP_DURATION * 1000), layoutListener.cv.getX(), layoutListener.cv.getY(), layoutListener.cv.getWidth(), layoutListener.cv.getHeight(), null);
			// flipTo has already set _isAnimating, so without force this start would be refused.
			layoutListener.cv.startAnimation(flipAnimation, true);
		}
		
		layoutListener.parent.gameView._startAnimationToDo--;
		// Zero means every pending deal animation has reported. GameStartedRunnable is posted only
		// when a delegate exists, so only that path re-enables the view.
		if (layoutListener.parent.gameView._startAnimationToDo == 0) {
			layoutListener.parent.gameView.drawCardWithAuto(false, false);
			
			if (layoutListener.parent.gameView.game.delegate != null) layoutListener.parent.gameView.postDelayed(new GameStartedRunnable(this), (long) (Constants.CARD_FLIP_DURATION * 1000));
		}
	}
}
