/*
 * Gathers stateless static helpers for formatting, measuring, hit-testing, orientation and
 * accessibility. isPointInsideViewSameParent builds a frame in the x-y-width-height convention and
 * hands it to isPointInsideRect, so both must keep that convention. hasLandscapeLayout and
 * isVoiceOverActive read the system through App.getContext and App.getMyResources.
 */
package pt.wm.classicsolitaire.classes.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import java.text.NumberFormat;
import java.util.Locale;

import pt.wm.classicsolitaire.classes.App;

/**
 * Helpers shared by the screens and the game view. Frames given as RectF keep this code's
 * convention: left and top hold x and y, right and bottom hold width and height.
 */
public class Utils {

    public static String formatNumber(long number) {
        // Uses the default locale's grouping, so 1234567 may read 1,234,567 or 1.234.567.
        return NumberFormat.getIntegerInstance().format(number);
    }

    /**
     * Minutes and seconds, e.g. 65000 ms gives "01:05".
     */
    public static String buildTimeString(long milliseconds) {
        // Integer division drops the leftover milliseconds. Minutes are not wrapped at an hour, so
        // 3,600,000 ms gives "60:00" and longer times grow past two digits.
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The size the view wants, bounded by the screen.
     */
    public static Point measureView(Context context, View view) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // AT_MOST lets a wrap_content view take its natural size, but the measured size reported
        // is never larger than the screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
        return new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * The point and the view's position are both in the view's parent's coordinates.
     */
    public static boolean isPointInsideViewSameParent(PointF point, View view) {
        // getX and getY include translation, so a view moved by an animation is tested where it is
        // drawn.
        return isPointInsideRect(point, new RectF(view.getX(), view.getY(), view.getWidth(), view.getHeight()));
    }

    public static boolean isPointInsideRect(PointF point, RectF frame) {
        // Edges are inclusive. With the frame (10, 20, 30, 40), a point at x 40 and y 60 still
        // counts as inside.
        return point.x >= frame.left && point.x <= frame.left + frame.right
                && point.y >= frame.top && point.y <= frame.top + frame.bottom;
    }

    public static boolean isPortrait(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * True when the layout resolves to another file in landscape, i.e. a layout-land variant
     * exists. An unknown id gives false.
     */
    public static boolean hasLandscapeLayout(int layoutId) {
        try {
            // Copies the current configuration with only the orientation changed, so size, density
            // and locale qualifiers still take part in resolving.
            Configuration landscape = new Configuration(App.getMyResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            Resources resources = App.getContext().createConfigurationContext(landscape).getResources();
            TypedValue value = new TypedValue();
            // Resolving references follows aliases through to the file. For a layout, the string
            // is the file's path, which contains layout-land when that variant is chosen.
            resources.getValue(layoutId, value, true);
            return value.string.toString().contains("-land");
        } catch (Exception e) {
            // Ends here when the id is unknown (Resources.NotFoundException) or when the value has
            // no string to read.
            return false;
        }
    }

    /**
     * A screen reader such as TalkBack is on.
     */
    public static boolean isVoiceOverActive() {
        AccessibilityManager manager = (AccessibilityManager) App.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // isEnabled alone is true for any accessibility service; requiring touch exploration
        // narrows it. A null manager gives false.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
