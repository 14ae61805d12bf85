/*
 * Gives subclasses a three-dimensional turn that the framework drives through applyTransformation.
 * initialize records the view's centre. Each frame then rotates a Camera about the Y axis and
 * shifts the matrix so the turn happens about that centre. Subclasses clear _turns to move without
 * turning, and reverse() switches the direction of spin. The halfway call is made before the
 * _turns check, so the delegate hears it even in a move-only animation.
 */
package pt.wm.classicsolitaire.views.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view over about its vertical axis: a quarter turn to edge-on in the first half, and the
 * other quarter back to flat in the second. The delegate hears once, at the half, when the view
 * is edge-on and its picture can change unseen.
 */
public abstract class FlipAnimation extends Animation {

    public interface FlipAnimationDelegate {
        void onHalfAnimationCompleted();
    }

    /**
     * One Camera is reused for every frame; save and restore keep one frame's rotation from adding
     * to the next.
     */
    private final Camera _camera = new Camera();
    private float _centerX;
    private float _centerY;
    private boolean _reversed = false;
    /**
     * Guards the halfway call, so frames after 0.5 do not repeat it.
     */
    private boolean _didHalf = false;
    /**
     * False when the view only has to move, without turning over.
     */
    protected boolean _turns = true;
    private FlipAnimationDelegate _delegate;

    public void setDelegate(FlipAnimationDelegate delegate) {
        _delegate = delegate;
    }

    public void reverse() {
        // Toggling twice restores the first direction. The change shows from the next frame, since
        // every frame reads the flag.
        _reversed = !_reversed;
    }

    public boolean isReversed() {
        return _reversed;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The pivot is the view's own centre in its local coordinates; a 100 by 140 card turns
        // about (50, 70).
        _centerX = width / 2f;
        _centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Frames rarely land exactly on 0.5, so the first frame at or past it makes the call.
        if (!_didHalf && interpolatedTime >= 0.5f) {
            _didHalf = true;
            if (_delegate != null) {
                _delegate.onHalfAnimationCompleted();
            }
        }

        // A move-only animation leaves the matrix as identity, so only the subclass's own
        // positioning shows.
        if (!_turns) {
            return;
        }

        // 0 to 90 degrees, then -90 back to 0, so the view ends flat and unmirrored.
        float degrees = (interpolatedTime < 0.5f ? interpolatedTime : interpolatedTime - 1f) * 180f;
        Matrix matrix = t.getMatrix();
        _camera.save();
        // Worked example: at time 0.25 the angle is 45; at 0.75 it is (0.75 - 1) * 180 = -45. The
        // second half mirrors the first on the far side of edge-on, so the view is never drawn
        // mirrored.
        _camera.rotateY(_reversed ? -degrees : degrees);
        _camera.getMatrix(matrix);
        _camera.restore();
        // Camera rotation turns about the origin, the top-left corner. Moving the centre to the
        // origin before the rotation and back after it makes the view turn about its middle.
        matrix.preTranslate(-_centerX, -_centerY);
        matrix.postTranslate(_centerX, _centerY);
    }
}
