package pt.wm.classicsolitaire.views.dialogs;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

/**
 * Holds a single static GenericDialog. Showing a new one first hides the previous one.
 */
public class PopUp {
  static GenericDialog   pw;
  static int           numOfButtons = 2;


  static int retry = 0;


  public static boolean isOpen = false;

  public static void show(final Activity ctx) {

    if (pw != null) {
      PopUp.hide();
    }

    if (ctx != null) {
      pw = new GenericDialog(ctx, numOfButtons);
      isOpen = true;

      try {
        pw.showDialog(ctx);
      }
      catch (Exception e){
        e.printStackTrace();
        retry = 0;
        // Retry count starts over at each failed show.
        retryShow(ctx);
      }
    }
  }

  private static void retryShow(final Activity ctx) {
    retry++;

    // A no-argument Handler uses the calling thread's looper, so show must be called from a thread
    // that has one.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        try {

          if (pw != null) {
            pw.showDialog(ctx);
          }
        }
        catch (Exception e){
          e.printStackTrace();

          // Up to four delayed attempts, 2000 ms apart. After that isOpen is cleared.
          if (retry < 4){
            retryShow(ctx);
          }
          else {
            isOpen = false;
          }
        }
      }
    }, 2000);
  }

  public static void setTitle(String title) {
    if (pw != null) {
      pw.setTitleText(title);
    }
  }

  public static void setMessage(String message) {
    if (pw != null) {
      pw.setMessage(message);
    }
  }

  public static void setButtonTextAndListener(String text, View.OnClickListener listener, int which) {
    if (pw != null) {
      pw.setTextAndListenerForButton(text, listener, which);
    }
  }

  public static void setBackButtonListener (View.OnClickListener listener) {
    if (pw != null) {
      pw.setBackListener(listener);
    }
  }

  public static void hide() {
    hide(false);
  }

  public static void hide(boolean kill) {
    if (pw != null) {
      try {
        // When kill is true, dismiss is used instead of cancel.
        if (kill) {
          pw.dismiss();
        } else {
          pw.cancel();
        }
        // pw is cleared only if closing did not throw. isOpen is cleared either way.
        pw = null;
      }
      catch (Exception e){
        e.printStackTrace();
      }
    }

    isOpen = false;
  }

  public static void setBackListener(View.OnClickListener onClickListener) {
    if (pw != null) {
      pw.setBackListener(onClickListener);
    }
  }
}
