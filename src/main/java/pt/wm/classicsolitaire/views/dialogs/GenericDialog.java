/*
 * Shows a full-screen popup with an optional title, a message and one or two buttons from the
 * popup_generic layout. Each text can be given as a string resource or a plain string; setters
 * store the value and also update the views when they already exist. Every layout build runs
 * initScreen, which reapplies the stored state, with stored strings taking priority over
 * resources. Like GeneralDialog, cancel starts a fade-out whose end performs the base cancel, and
 * the fade-in end moves accessibility focus to the title when voice-over is active.
 */
package pt.wm.classicsolitaire.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import pt.wm.classicsolitaire.R;
import pt.wm.classicsolitaire.classes.App;
import pt.wm.classicsolitaire.classes.SuperActivity;
import pt.wm.classicsolitaire.classes.utils.MediaUtils;
import pt.wm.classicsolitaire.classes.utils.OptAnimationLoader;
import pt.wm.classicsolitaire.classes.utils.Utils;

public class GenericDialog extends Dialog implements SuperDialog {

    /**
     * Above 1 the second button is shown and wired; 0 or 1 removes it with GONE, while the first
     * button is set up in every case.
     */
    private int _numOfButtons = 0;
    /**
     * Resource used for the message only when _messageStr is null.
     */
    @StringRes
    private int _message = R.string.missingString;
    /**
     * Takes priority over _message in initScreen; setMessage(int) also fills it, so 0 becomes an
     * empty string.
     */
    private String _messageStr = null;
    /**
     * initScreen decides whether the title is shown from this field alone: missingString hides it,
     * any other value shows it, and 0 shows an empty title.
     */
    @StringRes
    private int _title = R.string.missingString;
    private String _titleStr = null;
    @StringRes
    private int _button = R.string.missingString;
    /**
     * Resource for the second button, used only when _buttonStr2 is null and more than one button
     * is configured.
     */
    private int _button2 = R.string.missingString;
    private String _buttonStr = null;
    private String _buttonStr2 = null;
    /**
     * Listeners are kept so initScreen can reattach them after each rebuild of the layout.
     */
    private View.OnClickListener _buttonListener = null;
    private View.OnClickListener _buttonListener2 = null;
    private View.OnClickListener _backButtonListener = null;

    /**
     * The window content view, null until buildLayout runs; before that the message and title
     * setters only store their values.
     */
    View _rootView;

    private SuperActivity _superActivity;

    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    /**
     * Message 0 ends up as an empty message rather than the missingString text.
     */
    public GenericDialog(Context activity, int numOfButtons) {

        this(activity, numOfButtons, 0);
    }

    /**
     * FLAG_FULLSCREEN hides the status bar, and setCancelable(false) stops the back key from
     * cancelling, so only the button listeners can close the popup.
     */
    public GenericDialog(Context activity, int numOfButtons, @StringRes int message) {

        super(activity, R.style.modalDialogStyleMatchParent);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);

        _numOfButtons = numOfButtons;

        // _rootView is still null here, so this only records the message for initScreen.
        setMessage(message);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initAnimations(activity);

    }

    /**
     * Re-inflates the layout and reapplies all stored texts and listeners through initScreen.
     */
    public void doOnRotationChanges() {

        buildLayout();
    }


    /**
     * Public so a subclass can supply another layout, which must contain the same view ids that
     * initScreen looks up.
     */
    public int getLayoutId() {
        return R.layout.popup_generic;
    }

    @Override
    public void showDialog(Activity activity) {

        // show without taking focus so the activity's system UI visibility can be copied first
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        super.show();

        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if (activity != null && activity instanceof SuperActivity) {
            _superActivity = (SuperActivity)activity;
            _superActivity.registerDialog(this);
        }
    }

    /**
     * Button number 1 records the first button's resource and any other number records the
     * second's; the String overload then stores the localized text, which initScreen prefers over
     * the resource.
     */
    public GenericDialog setTextAndListenerForButton(@StringRes int text, View.OnClickListener listener, int button) {

        if (button == 1) {
            _button = text;
        } else {
            _button2 = text;
        }

        setTextAndListenerForButton(App.getLocalizedString(text), listener, button);

        return this;

    }

    /**
     * Text and listener are stored whatever the view lookup finds, so initScreen can restore them
     * after a rebuild.
     */
    public GenericDialog setTextAndListenerForButton(String text, View.OnClickListener listener, int button) {
        if (findViewById(R.id.popUpButton) != null && button == 1) {
            ((TextView) findViewById(R.id.popUpButton)).setText(text);
            findViewById(R.id.popUpButton).setOnClickListener(listener);
        } else if (findViewById(R.id.popUpButton2) != null) {
            ((TextView) findViewById(R.id.popUpButton2)).setText(text);
            findViewById(R.id.popUpButton2).setOnClickListener(listener);
        }
        if (button == 1) {
            _buttonStr = text;
            _buttonListener = listener;
        } else {
            _buttonStr2 = text;
            _buttonListener2 = listener;
        }
        return this;
    }


    /**
     * Stored as well as applied, because initScreen reattaches it to closeButton.
     */
    public GenericDialog setBackListener(View.OnClickListener listener) {

        if (findViewById(R.id.closeButton) != null) {
            findViewById(R.id.closeButton).setOnClickListener(listener);
        }

        _backButtonListener = listener;

        return this;
    }

    /**
     * An id of 0 is turned into an empty string without a resource lookup.
     */
    public GenericDialog setMessage(@StringRes int stringRes) {

        _message = stringRes;

        setMessage(stringRes == 0 ? "" : App.getLocalizedString(stringRes));

        return this;
    }

    /**
     * A null string leaves the view unchanged but clears _messageStr, so initScreen falls back to
     * the _message resource.
     */
    public GenericDialog setMessage(String string) {

        _messageStr = string;

        if (_rootView != null
                && _rootView.findViewById(R.id.popupText) != null
                && _messageStr != null) {
            ((TextView) _rootView.findViewById(R.id.popupText)).setText(_messageStr);
        }

        return this;
    }

    public GenericDialog setTitleText(@StringRes int stringRes) {

        _title = stringRes;

        setTitleText(stringRes == 0 ? "" : App.getLocalizedString(stringRes));

        return this;
    }

    /**
     * Makes the title visible again, since initScreen may have hidden it.
     */
    public GenericDialog setTitleText(String string) {

        _titleStr = string;

        if (_rootView != null
                && _rootView.findViewById(R.id.popupTitleTextView) != null
                && _titleStr != null) {
            ((TextView) _rootView.findViewById(R.id.popupTitleTextView)).setText(_titleStr);
            findViewById(R.id.popupTitleTextView).setVisibility(View.VISIBLE);
        }

        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        buildLayout();
    }

    /**
     * Each call re-inflates the content view, so anything set directly on the old views is lost
     * until initScreen restores it from the fields.
     */
    private void buildLayout() {

        setContentView(getLayoutId());

        // Make the dialog fill the whole window
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
                .MATCH_PARENT);

        _rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        initScreen();
    }

    /**
     * Unlike GeneralDialog there is no playSound hook; only the open sound and fade-in play, and
     * only when a root view exists.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (_rootView != null) {
            MediaUtils.play(MediaUtils.SoundType.OPEN_MENU);
            _rootView.startAnimation(mModalInAnim);
        }

    }

    private void initAnimations(Context context) {

        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_in);

        mModalInAnim.setAnimationListener(new Animation.AnimationListener() {
                                              @Override
                                              public void onAnimationStart(Animation animation) {

                                              }

                                              @Override
                                              public void onAnimationEnd(Animation animation) {
                                                  // After the fade-in, the focus work is posted to the
                                                  // root view.
                                                  if (_rootView != null) {
                                                      _rootView.post(new Runnable() {
                                                          @Override
                                                          public void run() {

                                                              // Any exception, such as a layout without
                                                              // popupTitleTextView, is printed and the fade-in end
                                                              // is otherwise ignored.
                                                              try {
                                                                  // focus on the dialog title if voice over is running
                                                                  if (Utils.isVoiceOverActive()) {

                                                                      _rootView.findViewById(R.id.popupTitleTextView).requestFocus();
                                                                      _rootView.findViewById(R.id.popupTitleTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                                                                      _rootView.findViewById(R.id.popupTitleTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                                                                      _rootView.findViewById(R.id.popupTitleTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                                                                      _rootView.findViewById(R.id.popupTitleTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                                                      _rootView.findViewById(R.id.popupTitleTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
                                                                      _rootView.findViewById(R.id.popupTitleTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                                                                  }

                                                              } catch (Exception ex) {
                                                                  ex.printStackTrace();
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

        // The fade-out end only plays the close sound and performs the base cancel; no delegate or
        // dismiss listener is involved here.
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_out);


        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {

                                               @Override
                                               public void onAnimationStart(Animation animation) {

                                               }

                                               @Override
                                               public void onAnimationEnd(Animation animation) {
                                                   if (_rootView != null) {
                                                       _rootView.post(new Runnable() {
                                                           @Override
                                                           public void run() {

                                                               MediaUtils.play(MediaUtils.SoundType.CLOSE_MENU);

                                                               try {
                                                                   GenericDialog.super.cancel();
                                                               } catch (Exception ex) {
                                                                   ex.printStackTrace();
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

    /**
     * Reapplies stored state to fresh views. For example, with _title still missingString and
     * _numOfButtons 2, the title becomes INVISIBLE and keeps its space, while the second button
     * shows _buttonStr2 or, if that is null, the _button2 resource.
     */
    private void initScreen() {

        // closeButton is made INVISIBLE on every rebuild, even though its back listener is still
        // attached below.
        findViewById(R.id.closeButton).setVisibility(View.INVISIBLE);//no need to have visibility in this case

        // set title
        if (_title != R.string.missingString) {// displaying a title
            ((TextView) findViewById(R.id.popupTitleTextView)).setText(_titleStr == null ? App.getLocalizedString(_title) : _titleStr);
        } else {
            findViewById(R.id.popupTitleTextView).setVisibility(View.INVISIBLE);
        }

        ((TextView) findViewById(R.id.popupText)).setText(_messageStr == null ? App.getLocalizedString(_message) : _messageStr);

        ((TextView) findViewById(R.id.popUpButton)).setText(_buttonStr == null ? App.getLocalizedString(_button) : _buttonStr);


        if (_numOfButtons > 1) {

            ((TextView) findViewById(R.id.popUpButton2)).setText(_buttonStr2 == null ? App.getLocalizedString(_button2) : _buttonStr2);
            findViewById(R.id.popUpButton2).setOnClickListener(_buttonListener2);
        } else {
            findViewById(R.id.popUpButton2).setVisibility(View.GONE);
        }

        // Listeners are attached after the texts; a listener that was never set is attached as
        // null.
        findViewById(R.id.popUpButton).setOnClickListener(_buttonListener);
        findViewById(R.id.closeButton).setOnClickListener(_backButtonListener);
    }

    /**
     * Starts the fade-out, and the base cancel follows from its listener; with no root view
     * nothing closes, but the dialog is still unregistered.
     */
    public void cancel() {

        if (_rootView != null) {
            _rootView.startAnimation(mModalOutAnim);
        }

        if (_superActivity != null) {
            _superActivity.unRegisterDialog(this);
        }

    }

    /**
     * Closes at once without animation or close sound, then unregisters.
     */
    public void dismiss() {

        super.dismiss();

        if (_superActivity != null) {
            _superActivity.unRegisterDialog(this);
        }

    }

}
