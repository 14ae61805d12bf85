/*
 * Grid view that sets its height to show every row instead of scrolling. It estimates the height
 * from rowHeight and the row count, then refines it from the bottoms of the last children once
 * they exist. If no child exists yet, it starts a background task that waits for one and then
 * requests another layout. The measured height is also written into the layout params.
 */
package pt.wm.classicsolitaire.views.extended;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class WMGrowGridView extends GridView{

    /**
     * Height of one row in pixels. While it is 0 or less, the grid measures itself as tall as its
     * content allows.
     */
    public int rowHeight = 0;

    public WMGrowGridView(Context context) {
        super(context);
    }

    public WMGrowGridView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public WMGrowGridView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public WMGrowGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    WaitForItTask waitForItTask;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 7 is 16777215, large enough to hold every row yet within the size
        // bits a MeasureSpec can carry.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 7, View.MeasureSpec.AT_MOST);

        if (rowHeight <= 0 || getColumnWidth() <= 0 || getNumColumns() <= 0 || getAdapter() == null || getAdapter().getCount() <= 0){
            super.onMeasure(widthMeasureSpec, expandSpec);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
            return;
        }
        // Example: 10 items in 3 columns give ceil(3.33) = 4 rows, and a rowHeight of 120 gives an
        // estimate of 480.
        int rows = (int) Math.ceil((double)getAdapter().getCount() / getNumColumns());


        int finalHeight = rowHeight * rows;
        if(getChildAt(0) != null) {
            // use the lowest bottom of the last row's children
            int newHeight = 0;
            // Example: with 3 columns and bottoms of 470, 500 and 490 on the last three children,
            // the height becomes 500 and rowHeight becomes 500 / 4 = 125.
            for (int i = getChildCount() - 1; i >= 0 && i > getChildCount() - 1 - getNumColumns(); i--) {
                if (getChildAt(i).getBottom() > newHeight)
                    newHeight = getChildAt(i).getBottom();
            }
            finalHeight = newHeight;
            rowHeight = finalHeight / rows;
        }
        else if(waitForItTask == null) {
            waitForItTask = new WaitForItTask();
            waitForItTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // EXACTLY makes the grid take this height even when the parent offers less.
        expandSpec = View.MeasureSpec.makeMeasureSpec(finalHeight, View.MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getMeasuredHeight();

    }

    // Waits until the first child exists, then triggers a new layout pass
    private class WaitForItTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            synchronized (this) {
                // Polls every 100 ms on a background thread until a child appears, and it keeps
                // polling for as long as none does.
                while (getChildAt(0) == null) {
                    try {
                        this.wait(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so it can clear the field and request the
            // layout that then measures with real children.
            waitForItTask = null;
            requestLayout();
        }
    }
}
