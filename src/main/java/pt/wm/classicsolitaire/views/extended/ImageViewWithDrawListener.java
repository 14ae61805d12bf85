/*
 * Forwards three View callbacks to one optional listener. Each call comes after the ImageView has
 * done its own work, so the listener sees the measured size, new size or drawn state already in
 * place. With no listener set, it behaves as a plain ImageView.
 */
package pt.wm.classicsolitaire.views.extended;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * An ImageView that tells its listener when it draws, measures and changes size.
 */
public class ImageViewWithDrawListener extends ImageView {

    public interface DrawListener {
        void onDrawImage();

        void onMeasureImage(int w, int h);

        void onSizeChangedImage(int w, int h);
    }

    /**
     * Set it before the first layout to hear the first measure and size change.
     */
    public DrawListener listener;

    public ImageViewWithDrawListener(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onDrawImage();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (listener != null) {
            listener.onMeasureImage(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChangedImage(w, h);
        }
    }
}
