/*
 * Runs the app's launcher activity headlessly and reports what it shows. The launch intent is
 * resolved from the package manager, and its component class is built through Robolectric's full
 * lifecycle. The paused main looper is then advanced two seconds so that delayed posts run. After
 * that the decor view is rendered into a bitmap, written to disk, and walked depth-first for
 * visible text.
 */
package pt.wm.classicsolitaire;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app in Robolectric, its host here. It starts the launcher
 * activity the manifest names, lets it settle, saves target/screenshot.png and prints the texts
 * the screen shows. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // If the manifest declares no launcher activity this is null, and the next line throws a
        // NullPointerException, which ends the run.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException unless the named class is an Activity;
        // buildActivity needs the narrowed Class type.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, postCreate, resume and visible in order. Passing the intent
        // makes getIntent inside the activity return it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Robolectric's main looper is paused by default, so anything posted with a delay of up to
        // two seconds only runs here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = activity.getWindow().getDecorView();
        // The size comes from the decor view's completed layout. createBitmap throws on a zero
        // width or height. Native graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, normally the project root under Maven.
        // FileOutputStream throws if target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + "; screenshot in target/screenshot.png; texts:");
        printTexts(root);
    }

    /**
     * Visits views in pre-order. isShown also requires every ancestor to be visible. Buttons print
     * too, since they are TextViews.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
