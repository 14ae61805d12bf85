/*
 * Shows an end-of-game summary modal with the points, the best score or new-record stars, the move
 * count and the elapsed time of the Game passed in. Both buttons start a fade-out. When it ends,
 * the window closes and the delegate receives the chosen action, which is QUIT unless the play
 * button was pressed. Showing, focus handling, registration with a SuperActivity and the static
 * isOpen flag work the same way as in the other dialogs. dismiss closes without telling the
 * delegate.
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
import pt.wm.classicsolitaire.classes.manager.StatsManager;
import pt.wm.classicsolitaire.classes.utils.MediaUtils;
import pt.wm.classicsolitaire.classes.utils.OptAnimationLoader;
import pt.wm.classicsolitaire.classes.utils.Utils;
import pt.wm.classicsolitaire.game.Game;
import pt.wm.classicsolitaire.views.extended.ImageViewWithText;

public class FinalScreenDialog extends Dialog implements SuperDialog, View.OnClickListener {
    public enum FinalScreenAction {
        NEW_GAME, QUIT;
    }

    /**
     * onFinalScreenDialogClosed is called only at the end of the fade-out, never from dismiss.
     */
    public interface FinalScreenDialogInterface {
        Activity getActivity();

        void onFinalScreenDialogClosed(FinalScreenAction action);
    }

    /**
     * Public and static, so outside code can check it. It turns true on construction and false
     * after dismiss or after the delegate has been notified.
     */
    public static boolean isOpen = false;
    /**
     * Starts as QUIT, so the close button reports QUIT; only the play button changes it.
     */
    FinalScreenAction _action = FinalScreenAction.QUIT;

    View _rootView;
    FinalScreenDialogInterface _delegate;
    private SuperActivity _superActivity;
    /**
     * Read on every buildLayout, including after rotation, so the summary shows the game's values
     * as they are at that time.
     */
    Game _game;

    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    public FinalScreenDialog(FinalScreenDialogInterface delegate, Game game) {
        super(delegate.getActivity(), R.style.modalDialogStyleMatchParent);
        isOpen = true;

        _delegate = delegate;
        _game = game;

        // Features must be requested before onCreate sets the content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The buttons are the only way to close, so the delegate always gets an action through the
        // fade-out path unless dismiss is called directly.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initAnimations(_delegate.getActivity());
    }

    @Override
    public void doOnRotationChanges() {
        // Rebuilding re-inflates the layout for the new orientation and fills it again from _game;
        // there is no sizing state to reset.
        buildLayout();
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_game_completed;
    }

    @Override
    public void showDialog(Activity activity) {
        // Kept unfocusable while shown so the activity's system UI visibility is copied onto the
        // dialog before it takes focus; it is then made focusable again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if (activity != null && activity instanceof SuperActivity) {
            _superActivity = (SuperActivity) activity;
            _superActivity.registerDialog(this);
        }
    }

    @Override
    public void cancel() {
        // Only starts the fade-out; the window is closed and the delegate notified when it ends.
        if (_rootView != null) {
            _rootView.startAnimation(mModalOutAnim);
        }
        if (_superActivity != null) {
            _superActivity.unRegisterDialog(this);
        }
    }

    @Override
    public void dismiss() {
        // Immediate close with no sound and no delegate callback.
        super.dismiss();

        if (_superActivity != null) {
            _superActivity.unRegisterDialog(this);
        }
        isOpen = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildLayout();

        WMAnalyticsManager.logScreen("FinalScreenDialog");
    }

    @Override
    public void onStart() {
        super.onStart();

        if (_rootView != null) {
            MediaUtils.play(MediaUtils.SoundType.OPEN_MENU);
            _rootView.startAnimation(mModalInAnim);
        }
    }

    @SuppressLint("SetTextI18n")
    private void buildLayout() {
        setContentView(getLayoutId());
        _rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        _rootView.findViewById(R.id.closeButton).setOnClickListener(this);
        _rootView.findViewById(R.id.playButton).setOnClickListener(this);

        TextView textView = findViewById(R.id.popupTitleTextView);
        textView.setText(App.getLocalizedString(R.string.summary));

        textView = findViewById(R.id.pointsTitleTextView);
        textView.setText(App.getLocalizedString(R.string.points));

        textView = findViewById(R.id.bestScoreTextView);
        // newBestScore also decides below whether the star image or the stored best value is
        // shown.
        textView.setText(App.getLocalizedString(_game.newBestScore ? R.string.newRecord : R.string.bestGame));


        textView = findViewById(R.id.moreTitleTextView);
        textView.setText(App.getLocalizedString(R.string.more));

        textView = findViewById(R.id.movementsLabelTextView);
        textView.setText(App.getLocalizedString(R.string.movements));

        textView = findViewById(R.id.timeLabelTextView);
        textView.setText(App.getLocalizedString(R.string.time));


        if (_game.newBestScore) {
            findViewById(R.id.bestScoreValueTextView).setVisibility(View.GONE);
            findViewById(R.id.bestScoreStarsImageView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bestScoreStarsImageView).setVisibility(View.GONE);
            findViewById(R.id.bestScoreValueTextView).setVisibility(View.VISIBLE);

            textView = findViewById(R.id.bestScoreValueTextView);
            // The best value comes from StatsManager, not from this game.
            textView.setText(Utils.formatNumber(StatsManager.getBestGame()));
        }

        ImageViewWithText imageViewWithText = findViewById(R.id.pointsTextView);
        imageViewWithText.setText(Utils.formatNumber(_game.getPoints()));


        textView = findViewById(R.id.movementsValueTextView);
        textView.setText(Utils.formatNumber(_game.getMovements()));

        textView = findViewById(R.id.timeValueTextView);
        textView.setText(Utils.buildTimeString(_game.getGameTime()));
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.closeButton:
                    cancel();
                    break;
                case R.id.playButton:
                    // The action is set before cancel so it is in place when the fade-out ends and
                    // is passed to the delegate.
                    _action = FinalScreenAction.NEW_GAME;
                    cancel();
                    break;
                default:
                    break;
            }
        }
    }

    private void initAnimations(Context context) {
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_out);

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
                    _rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            MediaUtils.play(MediaUtils.SoundType.CLOSE_MENU);
                            try {
                                // Called through FinalScreenDialog.super to skip the overriding
                                // cancel, which would start the fade-out again. An exception is
                                // printed and the delegate is still notified.
                                FinalScreenDialog.super.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (_delegate != null) {
                                // The window is already closed but isOpen is still true while the
                                // delegate runs, because it is cleared only afterwards.
                                _delegate.onFinalScreenDialogClosed(_action);
                            }
                            FinalScreenDialog.isOpen = false;
                        }
                    });
                }
            }
        });
    }
}
