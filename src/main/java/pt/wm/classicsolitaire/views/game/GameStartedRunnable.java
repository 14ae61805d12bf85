/*
 * Tells the game's delegate that play has started, if a delegate is set at run time, and
 * re-enables the game view.
 */
package pt.wm.classicsolitaire.views.game;

class GameStartedRunnable implements Runnable {
	final MoveCardRunnable moveCardRunnable;

	GameStartedRunnable(MoveCardRunnable moveCardRunnable) {
		this.moveCardRunnable = moveCardRunnable;
	}

	@Override
	public void run() {
		if (moveCardRunnable.layoutListener.parent.gameView.game.delegate != null)
			moveCardRunnable.layoutListener.parent.gameView.game.delegate.gameStarted();
		
		moveCardRunnable.layoutListener.parent.gameView.setEnabled(true);
	}
}
