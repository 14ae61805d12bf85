/*
 * Loads the Muli font files from the app's assets as Typefaces and keeps them in a static map
 * keyed by the requested style code, so later requests for the same code reuse the loaded
 * Typeface.
 */
package pt.wm.classicsolitaire.classes.manager;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {
    /**
     * Keyed by the code passed in, not by the file chosen, so an unknown code such as 7 gets its
     * own entry holding the regular font.
     */
    private static HashMap<Integer, Typeface> _fontCache = new HashMap<Integer, Typeface>();

    public static Typeface getFontUrl(Context context) {
        return getFontUrl(context, 0);
    }

    public static Typeface getFontUrl(Context context, int type) {
        Typeface tf = _fontCache.get(type);
        if (tf == null) {
            String customFontLocation = "";
            switch (type) {
                // Any code other than 1 or 2 falls through to case 0 and loads the regular file.
                default:
                case 0:
                    customFontLocation = "fonts/Muli-Regular.ttf";
                    break;
                case 1:
                    customFontLocation = "fonts/Muli-Bold.ttf";
                    break;
                case 2:
                    customFontLocation = "fonts/Muli-Italic.ttf";
                    break;
            }
            tf = Typeface.createFromAsset(context.getAssets(), customFontLocation);

            _fontCache.put(type, tf);
        }
        return tf;
    }
}
