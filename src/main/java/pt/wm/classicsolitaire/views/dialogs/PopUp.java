/*
 * Keeps at most one GenericDialog in static state and offers static calls to show, configure and
 * hide it. show replaces any open dialog and, if showing throws, retries every two seconds. The
 * setters do nothing until show has created a dialog.
 */
package pt.wm.classicsolitaire.views.dialogs;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class PopUp {
  static GenericDialog   dialog;
  static int           numOfButtons = 2;


  /**
   * Counts delayed retries; show resets it to 0 when its first attempt fails.
   */
  static int retry = 0;


  public static boolean isOpen = false;

  public static void show(final Activity activity) {

    if (dialog != null) {
      PopUp.hide();
    }

    if (activity != null) {
      dialog = new GenericDialog(activity, numOfButtons);
      isOpen = true;

      try {
        dialog.showDialog(activity);
      }
      catch (Exception e){
        e.printStackTrace();
        retry = 0;
        retryShow(activity);
      }
    }
  }

  /**
   * After the first failure, up to four delayed attempts run, with retry at 1, 2, 3 and 4. A
   * failure at 4 stops retrying and clears isOpen. The no-argument Handler posts to the calling
   * thread's looper.
   */
  private static void retryShow(final Activity activity) {
    retry++;

    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        try {

          // A hide during the delay clears dialog, which turns this attempt into a no-op and ends
          // the retries.
          if (dialog != null) {
            dialog.showDialog(activity);
          }
        }
        catch (Exception e){
          e.printStackTrace();

          if (retry < 4){
            retryShow(activity);
          }
          else {
            isOpen = false;
          }
        }
      }
    }, 2000);
  }

  public static void setTitle(String title) {
    if (dialog != null) {
      dialog.setTitleText(title);
    }
  }

  public static void setMessage(String message) {
    if (dialog != null) {
      dialog.setMessage(message);
    }
  }

  public static void setButtonTextAndListener(String text, View.OnClickListener listener, int which) {
    if (dialog != null) {
      dialog.setTextAndListenerForButton(text, listener, which);
    }
  }

  public static void setBackButtonListener (View.OnClickListener listener) {
    if (dialog != null) {
      dialog.setBackListener(listener);
    }
  }

  public static void hide() {
    hide(false);
  }

  /**
   * With kill the dialog is dismissed; without it, cancel is called.
   */
  public static void hide(boolean kill) {
    if (dialog != null) {
      try {
        if (kill) {
          dialog.dismiss();
        } else {
          dialog.cancel();
        }
        // dialog is cleared only if closing did not throw. isOpen is cleared either way.
        dialog = null;
      }
      catch (Exception e){
        e.printStackTrace();
      }
    }

    isOpen = false;
  }

  public static void setBackListener(View.OnClickListener onClickListener) {
    if (dialog != null) {
      dialog.setBackListener(onClickListener);
    }
  }
}
