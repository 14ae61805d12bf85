/*
 * Records the card's frame when constructed. On each frame it lets FlipAnimation apply the turn,
 * then places the card by straight-line interpolation from that start frame towards the target.
 * The constructor must therefore run while the card still has its starting place and size. Size
 * changes go through the layout params, and position through setX and setY.
 */
package pt.wm.classicsolitaire.views.animation;

import android.view.animation.Transformation;

import pt.wm.classicsolitaire.views.game.CardView;

/**
 * Moves a card from where it is to a frame (x, y, width, height) while turning it over; the
 * delegate swaps face and back at the half. A card already on the side it ends on only moves.
 */
public class TransferWithFlipAnimation extends FlipAnimation {

    /**
     * The card view names this type; it is the base class's delegate.
     */
    public interface FlipAnimationDelegate extends FlipAnimation.FlipAnimationDelegate {
    }

    private final CardView _view;
    private final float _beginX;
    private final float _beginY;
    private final float _beginW;
    private final float _beginH;
    private final float _deltaX;
    private final float _deltaY;
    private final float _deltaW;
    private final float _deltaH;

    public TransferWithFlipAnimation(CardView view, float left, float top, float width, float height, boolean isOnEndSide) {
        _view = view;
        _beginX = view.getX();
        _beginY = view.getY();
        _beginW = view.getWidth();
        _beginH = view.getHeight();
        // Deltas are stored, so each frame needs one multiply and add per value. Moving from x 100
        // to x 300, at time 0.25 the card is at 100 + 200 * 0.25 = 150.
        _deltaX = left - _beginX;
        _deltaY = top - _beginY;
        _deltaW = width - _beginW;
        _deltaH = height - _beginH;
        // A card already on its end side only moves. The base class still calls the delegate at
        // the half.
        _turns = !isOnEndSide;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // CardView.updateFrame is ignored while the card animates, so the view is moved here.
        int width = (int) (_beginW + _deltaW * interpolatedTime);
        int height = (int) (_beginH + _deltaH * interpolatedTime);
        // Sizes are cast to int, so the params are reset only when the whole-pixel size changes,
        // because setLayoutParams asks for a new layout. A view with no params keeps its size and
        // only moves.
        if (_view.getLayoutParams() != null && (_view.getLayoutParams().width != width || _view.getLayoutParams().height != height)) {
            _view.getLayoutParams().width = width;
            _view.getLayoutParams().height = height;
            _view.setLayoutParams(_view.getLayoutParams());
        }
        // Position is set on every frame after the size, in the parent's coordinates like getX.
        _view.setX(_beginX + _deltaX * interpolatedTime);
        _view.setY(_beginY + _deltaY * interpolatedTime);
    }
}
