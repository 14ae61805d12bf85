/*
 * Provides the base for full-window modal dialogs whose root view fades in on start and fades out
 * on cancel, with the real cancel done only when the fade-out finishes. A subclass builds its
 * views in buildLayout and may set _rootView there; otherwise onCreate uses the window's content
 * view and wires any closeButton to this class. Clicks on closeButton go to doButtonClose, and
 * clicks on views tagged with an Integer go to doButton; both notify the delegate and then start
 * the animated cancel. showDialog registers the dialog with a SuperActivity, and cancel or dismiss
 * unregisters it.
 */
package pt.wm.classicsolitaire.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import pt.wm.classicsolitaire.R;
import pt.wm.classicsolitaire.classes.App;
import pt.wm.classicsolitaire.classes.SuperActivity;
import pt.wm.classicsolitaire.classes.utils.MediaUtils;
import pt.wm.classicsolitaire.classes.utils.OptAnimationLoader;

public abstract class GeneralDialog extends Dialog implements View.OnClickListener, SuperDialog {


    /**
     * Fade-in played on _rootView in onStart; when it ends, its listener calls
     * onStartAnimationEnded.
     */
    protected AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    /**
     * Set when the delegate's onClose has run from doButtonClose or from the fade-out end, so
     * those two paths together report onClose at most once.
     */
    private boolean _didCallClose = false;

    /**
     * Mirrors the last setCancelable value for subclasses; the Context constructor calls
     * setCancelable(true) after field initialisers run, so a new dialog holds true.
     */
    protected boolean _isCancelable = false;

    /**
     * View that is animated and searched for closeButton; a subclass may assign it in buildLayout,
     * otherwise onCreate uses the window content view.
     */
    protected View _rootView;

    /**
     * Non-null only after showDialog received a SuperActivity; cancel and dismiss use it to
     * unregister.
     */
    private SuperActivity _superActivity;


    /**
     * Both resources are cast to AnimationSet, so each must load as a set. The fade-out listener,
     * not cancel(), performs the real cancel.
     */
    private void initAnimations(Context context) {

        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_out);

        mModalInAnim.setAnimationListener(new Animation.AnimationListener() {
                                              @Override
                                              public void onAnimationStart(Animation animation) {

                                              }

                                              @Override
                                              public void onAnimationEnd(Animation animation) {
                                                  GeneralDialog.this.onStartAnimationEnded();
                                              }

                                              @Override
                                              public void onAnimationRepeat(Animation animation) {

                                              }
                                          }
        );

        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {

                                               @Override
                                               public void onAnimationStart(Animation animation) {

                                               }

                                               @Override
                                               public void onAnimationEnd(Animation animation) {
                                                   // With no root view the closing sequence never runs.
                                                   if (_rootView != null) {
                                                       // Posted so the closing work runs after the
                                                       // animation callback returns.
                                                       _rootView.post(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               MediaUtils.play(MediaUtils.SoundType.CLOSE_MENU);

                                                               if (_delegate != null && !_didCallClose) {
                                                                   _delegate.onClose();
                                                                   _didCallClose = true;
                                                               }
                                                               // Installed just before the base cancel so onClosing
                                                               // runs once the dialog is actually dismissed; it
                                                               // replaces any dismiss listener set earlier.
                                                               GeneralDialog.super.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                   @Override
                                                                   public void onDismiss(DialogInterface dialog) {
                                                                       onClosing();
                                                                   }
                                                               });

                                                               // Any exception from the base cancel is printed
                                                               // rather than propagated.
                                                               try {
                                                                   GeneralDialog.super.cancel();
                                                               } catch (Exception e) {
                                                                   e.printStackTrace();
                                                               }
                                                           }
                                                       });
                                                   }
                                               }

                                               @Override
                                               public void onAnimationRepeat(Animation animation) {

                                               }
                                           }
        );

    }

    protected void onStartAnimationEnded() {

    }

    protected void onClosing() {

    }

    /**
     * Alternative start for subclasses: runs the base onStart and the playSound hook but skips the
     * open sound and fade-in, so onStartAnimationEnded is not reached this way.
     */
    protected void onStartNoAnimation() {
        super.onStart();

        playSound();
    }

    /**
     * Acts only when the isTablet resource is true; a null activity is ignored. Blocking keeps the
     * sensor variant of the current orientation, e.g. a portrait tablet gets SENSOR_PORTRAIT and
     * can still flip upside down.
     */
    public static void blockRotation(Activity activity, boolean block) {

        if (activity != null && activity.getResources().getBoolean(R.bool.isTablet)) {

            if (block) {
                activity.setRequestedOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//block rotation
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);//unblock rotation
            }
        }
    }


    /**
     * Callbacks for the owner of the dialog; getActivity also supplies the context in two
     * constructors.
     */
    public interface GeneralDialogInterface {
        void onOptionChosen(int option);

        void onClose();

        Activity getActivity();
    }

    GeneralDialogInterface _delegate;

    /**
     * Prefers the delegate's activity as context and falls back to the given context when the
     * delegate or its activity is null.
     */
    public GeneralDialog(GeneralDialogInterface delegate, Context context) {

        this(delegate != null && delegate.getActivity() != null ? delegate.getActivity() : context);

        _delegate = delegate;

    }

    /**
     * The delegate must be non-null, since getActivity is called on it before anything else.
     */
    public GeneralDialog(GeneralDialogInterface delegate) {

        this(delegate.getActivity());

        _delegate = delegate;

    }


    public GeneralDialog(Context context) {

        super(context, R.style.modalDialogStyle);

        // requestFeature has to come before content is set, so it is done here before onCreate
        // builds the layout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        // The back key goes through cancel() and so through the fade-out, while taps outside the
        // dialog are ignored.
        setCanceledOnTouchOutside(false);

        initAnimations(context);

    }

    protected abstract void buildLayout();

    protected void playSound() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs before the _rootView fallback so a subclass-chosen root view takes priority.
        buildLayout();

        // Make the dialog fill the whole window
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
                .MATCH_PARENT);

        if (_rootView == null) {
            _rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        }


        if (_rootView.findViewById(R.id.closeButton) != null) {
            _rootView.findViewById(R.id.closeButton).setOnClickListener(this);

            // accessibility description for the close button
            final String closeString = App.getLocalizedString(R.string.missingString, "close");
            _rootView.findViewById(R.id.closeButton).setContentDescription(closeString);
        }

    }

    /**
     * playSound is a subclass hook; the open sound and fade-in only run when a root view exists.
     */
    @Override
    public void onStart() {
        super.onStart();

        playSound();

        if (_rootView != null) {
            MediaUtils.play(MediaUtils.SoundType.OPEN_MENU);
            _rootView.startAnimation(mModalInAnim);
        }
    }

    /**
     * Starts the fade-out only; the base cancel runs later from the fade-out listener, while
     * unregistering happens at once.
     */
    @Override
    public void cancel() {

        if (_rootView != null) {
            _rootView.startAnimation(mModalOutAnim);
        }

        if (_superActivity != null) {
            _superActivity.unRegisterDialog(this);
        }
    }

    /**
     * Closes at once with no animation, close sound or delegate onClose.
     */
    public void dismiss() {

        super.dismiss();

        if (_superActivity != null) {
            _superActivity.unRegisterDialog(this);
        }

    }

    /**
     * Skips the fade-out: on the next UI pass it calls the delegate's onClose without checking
     * _didCallClose, then onClosing, then the base cancel.
     */
    protected void superCancel() {

        if (_rootView != null) {

            _rootView.post(new Runnable() {
                @Override
                public void run() {

                    if (_delegate != null) {
                        _delegate.onClose();
                    }

                    onClosing();

                    GeneralDialog.super.cancel();
                }
            });
        }

    }

    /**
     * The delegate hears the chosen option before the fade-out starts.
     */
    protected void doButton(int option) {

        if (_delegate != null) {
            _delegate.onOptionChosen(option);
        }

        cancel();
    }

    protected void doButtonClose() {

        if (_delegate != null && !_didCallClose) {
            _delegate.onClose();
            _didCallClose = true;
        }

        cancel();

    }

    /**
     * closeButton is checked first; any other view needs an Integer tag to count as an option, and
     * other clicks are ignored.
     */
    @Override
    public void onClick(View v) {

        if (v != null) {
            if (v.getId() == R.id.closeButton) {
                doButtonClose();
            } else if (v.getTag() != null && v.getTag() instanceof Integer) {
                doButton((Integer) v.getTag());
            }
        }

    }

    @Override
    public void setCancelable(boolean cancelable) {

        super.setCancelable(cancelable);

        _isCancelable = cancelable;

    }

    @Override
    public void showDialog(Activity activity) {

        // show without taking focus so the activity's system UI visibility can be copied first
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        super.show();

        // Copying the activity's system UI flags keeps its bar state while the dialog is shown;
        // clearing FLAG_NOT_FOCUSABLE afterwards lets the dialog take input.
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if (activity != null && activity instanceof SuperActivity) {
            _superActivity = (SuperActivity)activity;
            _superActivity.registerDialog(this);
        }

    }

}
