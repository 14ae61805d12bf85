/*
 * Shows a full-screen, non-cancellable pause menu with resume, new game and quit buttons. Each
 * button records a PauseAction and starts the fade-out. When that animation ends, the window is
 * cancelled and the delegate receives the recorded action through onPauseDialogClosed. dismiss
 * instead closes at once, without the animation or the callback. Like the language dialog, it
 * registers with a SuperActivity host and keeps a static isOpen flag.
 */
package pt.wm.classicsolitaire.views.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.walkme.wmanalytics.WMAnalyticsManager;

import pt.wm.classicsolitaire.R;
import pt.wm.classicsolitaire.classes.App;
import pt.wm.classicsolitaire.classes.SuperActivity;
import pt.wm.classicsolitaire.classes.utils.MediaUtils;
import pt.wm.classicsolitaire.classes.utils.MediaUtils.SoundType;
import pt.wm.classicsolitaire.classes.utils.OptAnimationLoader;

public class PauseDialog extends Dialog implements SuperDialog, View.OnClickListener {
  /**
   * Public static flag shared by all instances: set in the constructor, cleared by dismiss or
   * after the fade-out.
   */
  public static boolean       isOpen    = false;
  PauseDialogInterface _delegate;
  /**
   * Starts as CLOSE, which resume leaves unchanged. It is read only when the fade-out ends, so the
   * last button tapped before then decides.
   */
  PauseAction _pauseAction = PauseAction.CLOSE;
  View _rootView;
  private AnimationSet  mModalInAnim;
  private AnimationSet  mModalOutAnim;
  private SuperActivity _superActivity;

  /**
   * The delegate must supply its activity at construction, since the dialog's context and
   * animations come from it.
   */
  public PauseDialog(PauseDialogInterface delegate) {
    // Dialog style
    super(delegate.getActivity(), R.style.modalDialogStyleMatchParent);

    isOpen = true;

    _delegate = delegate;

    // Dialog window - request feature
    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    // Dialog window - set flags
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


    //Dialog not closeable
    this.setCancelable(false);
    this.setCanceledOnTouchOutside(false);

    // init Animations
    initAnimations(_delegate.getActivity());
  }


  @Override
  public void doOnRotationChanges() {
    // Re-inflating keeps _pauseAction, since it lives in a field and not in the layout.
    buildLayout();
  }

  @Override
  public int getLayoutId() {
    return R.layout.popup_pause;
  }

  @Override
  public void showDialog(Activity activity) {
    // set immersive full-screen mode
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    // Shown while not focusable, so the activity's system UI flags are copied before the dialog
    // can take focus.
    super.show();
    this.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    // register this dialog
    if(activity != null && activity instanceof SuperActivity) {
      _superActivity = (SuperActivity) activity;
      _superActivity.registerDialog(this);
    }
  }

  /**
   * Only starts the fade-out; the window closes and the delegate is told in the animation
   * listener.
   */
  @Override
  public void cancel() {
    if(_rootView != null){
      _rootView.startAnimation(mModalOutAnim);
    }

    if(_superActivity != null) {
      _superActivity.unRegisterDialog(this);
    }
  }

  /**
   * Closes at once, so onPauseDialogClosed is not called and no close sound plays.
   */
  @Override
  public void dismiss() {
    super.dismiss();

    if(_superActivity != null) {
      _superActivity.unRegisterDialog(this);
    }

    isOpen = false;
  }


  /**
   * Runs during the first show, so the layout exists before onStart animates it.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    buildLayout();

    // log analytics
    WMAnalyticsManager.logScreen("PauseDialog");
  }

  @Override
  public void onStart() {
    super.onStart();
    // root view animation
    if(_rootView != null) {
      // animation sound
      MediaUtils.play(SoundType.OPEN_MENU);

      // show Animation
      _rootView.startAnimation(mModalInAnim);
    }
  }


  @SuppressLint("SetTextI18n")
  private void buildLayout() {
    // The title and button labels are read from App.getLocalizedString each time the layout is
    // built, so a rebuild picks up the current language.
    setContentView(getLayoutId());

    _rootView =  this.getWindow().getDecorView().findViewById(android.R.id.content);

    // buttons listeners
    _rootView.findViewById(R.id.resumeButton   ).setOnClickListener(this);
    _rootView.findViewById(R.id.newGameButton  ).setOnClickListener(this);
    _rootView.findViewById(R.id.quitButton     ).setOnClickListener(this);


    // set title
    ((TextView)findViewById(R.id.popupTitleTextView)).setText(App.getLocalizedString(R.string.pause));

    // set button texts
    ((TextView)findViewById(R.id.resumeButton)).setText(App.getLocalizedString(R.string.resume));
    ((TextView)findViewById(R.id.newGameButton)).setText(App.getLocalizedString(R.string.newGame));
    ((TextView)findViewById(R.id.quitButton)).setText(App.getLocalizedString(R.string.quit));
  }

  /**
   * Handle button clicks
   */
  @Override
  public void onClick(View view) {
    // Each button sets the action before cancel, because the listener reads _pauseAction only when
    // the fade-out ends.
    if(view != null) {
      int id = view.getId();
      switch (id) {
        case R.id.resumeButton:   {
          this.cancel();
          break;
        }
        case R.id.newGameButton:  {
          _pauseAction = PauseAction.NEW_GAME;
          this.cancel();
          break;
        }
        case R.id.quitButton:     {
          _pauseAction = PauseAction.QUIT;
          this.cancel();
          break;
        }
      }
    }
  }

  /**
   * Init animations to be used when opening and closing
   */
  private void initAnimations(Context activity) {
    // The casts require both resources to load as AnimationSet; any other Animation type would
    // throw.
    mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(activity, R.anim.dialog_modal_fade_in);
    mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(activity, R.anim.dialog_modal_fade_out);

    // close dialog
    mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        if (_rootView != null) {
          // PauseDialog.super.cancel skips the animated override and is posted so it runs after
          // this callback. The delegate is told after that call, even if it threw.
          _rootView.post(new Runnable() {
            @Override
            public void run() {
              // animation sound
              MediaUtils.play(SoundType.CLOSE_MENU);
              try {
                PauseDialog.super.cancel();
              }
              catch (Exception e){
                e.printStackTrace();
              }

              if (_delegate != null)
                _delegate.onPauseDialogClosed(_pauseAction);

              isOpen = false;
            }
          });
        }

      }
    });
  }

  /**
   * The player's choice: CLOSE for resume, otherwise NEW_GAME or QUIT.
   */
  public enum PauseAction {
        CLOSE,
        NEW_GAME,
        QUIT
  }

  /**
   * getActivity is called in the constructor; onPauseDialogClosed receives the chosen action once
   * the fade-out ends.
   */
  public interface PauseDialogInterface {
    public Activity getActivity();
    public void onPauseDialogClosed(PauseDialog.PauseAction pauseAction);
  }
}
