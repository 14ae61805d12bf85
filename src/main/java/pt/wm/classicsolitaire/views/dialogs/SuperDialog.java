/*
 * Common contract the modal dialogs implement for showing, layout and rotation rebuilds.
 */
package pt.wm.classicsolitaire.views.dialogs;

import android.app.Activity;

public interface SuperDialog {
    void showDialog(Activity activity);
    boolean isShowing();
    int getLayoutId();
    void doOnRotationChanges();
}
