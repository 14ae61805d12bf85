/*
 * A full-screen modal that shows saved game statistics and lets the user reset them after a
 * confirmation pop-up. Construction sets the static isOpen flag and loads the fade animations;
 * onCreate builds the layout, onStart plays the open sound and fade-in, and showDialog registers
 * with a SuperActivity host. The close button only starts the fade-out, whose end listener does
 * the real cancel and clears isOpen. updateStats reads every value from StatsManager, both when
 * the layout is built and after a confirmed reset.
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

/**
 * Only the close and reset buttons are routed through onClick.
 */
public class StatsDialog extends Dialog implements SuperDialog, View.OnClickListener {
    /*
    Variables
     */
    View _rootView;
    /**
     * Host captured in showDialog and used as the owner of the reset confirmation pop-up.
     */
    private SuperActivity _superActivity;

    // Animations
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    // Static
    public static boolean isOpen = false;




    /**
     * A rotation rebuilds the layout, which also rereads every statistic.
     */
    @Override
    public void doOnRotationChanges() {
        buildLayout();
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_statistics;
    }

// ============================================================================================
// region Dialog Functions
// ============================================================================================

    @Override
    public void showDialog(Activity activity) {

        // Prepare dialog to show
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Show dialog
        super.show();

        // Copy the activity's system UI visibility
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());

        // Make the dialog focusable again
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Save reference to activity
        if (activity != null && activity instanceof SuperActivity){
            _superActivity = (SuperActivity) activity;
            _superActivity.registerDialog(this);
        }
    }

    /**
     * Starts the fade-out and unregisters at once. The window stays up until the animation's end
     * listener calls the framework cancel and clears isOpen.
     */
    @Override
    public void cancel() {
        if (_rootView != null) {
            _rootView.startAnimation(mModalOutAnim);
        }

        // Remove dialog reference
        if (_superActivity != null) {
            _superActivity.unRegisterDialog(this);
        }
    }

    /**
     * Closes at once, with no animation or close sound, and clears isOpen directly.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        // Remove dialog reference
        if (_superActivity != null) {
            _superActivity.unRegisterDialog(this);
        }

        isOpen = false;
    }

// endregion


// ============================================================================================
// region Constructors and Lifecycle
// ============================================================================================

    public StatsDialog(Activity activity) {
        // The window feature request and flags are applied here, before onCreate sets any content
        // view, as Android requires for requestFeature.
        super(activity, R.style.modalDialogStyleMatchParent);

        // isOpen reads true from construction until a dismiss or a finished fade-out.
        isOpen = true;

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Neither the back key nor outside touches close the dialog, so the close button's
        // animated cancel is the way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initAnimations(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here and again on every rotation.
        buildLayout();

        // Logs the screen under a fixed name to the analytics manager.
        WMAnalyticsManager.logScreen("StatsDialog");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start of the dialog plays the open sound and the fade-in on the content root.
        if (_rootView != null) {
            MediaUtils.play(MediaUtils.SoundType.OPEN_MENU);
            _rootView.startAnimation(mModalInAnim);
        }
    }

// endregion


// ============================================================================================
// region Layout and Listeners
// ============================================================================================

    @SuppressLint("SetTextI18n")
    private void buildLayout() {

        // Set style and content view
        setContentView(getLayoutId());

        // Get root view
        _rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        // Setup listeners
        _rootView.findViewById(R.id.closeButton).setOnClickListener(this);
        // setContentView replaces all views on each build, so both listeners and all label texts
        // are set again each time.
        _rootView.findViewById(R.id.resetButton).setOnClickListener(this);


        // Setup content
        ((TextView) findViewById(R.id.popupTitleTextView)).setText(App.getLocalizedString(R.string.statistics));
        ((TextView) findViewById(R.id.pointsLabelTextView)).setText(App.getLocalizedString(R.string.points));
        ((TextView) findViewById(R.id.totalPointsTextView)).setText(App.getLocalizedString(R.string.total));
        ((TextView) findViewById(R.id.bestGameTextView)).setText(App.getLocalizedString(R.string.bestGame));
        ((TextView) findViewById(R.id.gamesLabelTextView)).setText(App.getLocalizedString(R.string.games));
        ((TextView) findViewById(R.id.totalGamesTextView)).setText(App.getLocalizedString(R.string.total));
        ((TextView) findViewById(R.id.victoriesTextView)).setText(App.getLocalizedString(R.string.wins));
        ((TextView) findViewById(R.id.moreLabelTextView)).setText(App.getLocalizedString(R.string.more));
        ((TextView) findViewById(R.id.movementsTextView)).setText(App.getLocalizedString(R.string.movements));
        ((TextView) findViewById(R.id.bestTimeTextView)).setText(App.getLocalizedString(R.string.bestTime));
        ((TextView) findViewById(R.id.resetButton)).setText(App.getLocalizedString(R.string.reset));

        // Values are filled after the labels. The same method runs again after a reset, formatting
        // counts with formatNumber and the best time with buildTimeString.
        updateStats();
    }

    @Override
    public void onClick(View view) {
        // Ids without a case fall through the switch with no action.
        if (view == null) return;
        switch (view.getId()) {
            case R.id.closeButton:
                cancel();
                break;
            case R.id.resetButton:
                doButtonResetStats();
                break;
        }
    }

// endregion


// ============================================================================================
// region Animations
// ============================================================================================

    private void initAnimations(Context context) {
        // Both resources must define animation sets, given the casts.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_out);

        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (_rootView != null) {
                    // Posting defers the close, sound and flag reset until after the animation
                    // callback has returned.
                    _rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            MediaUtils.play(MediaUtils.SoundType.CLOSE_MENU);
                            try {
                                // Calls Dialog.cancel directly, skipping this class's override,
                                // which would only restart the fade-out instead of closing.
                                StatsDialog.super.cancel();
                            } catch (Exception e) {
                                // A failing close is only printed, and isOpen is still cleared
                                // below.
                                e.printStackTrace();
                            }

                            isOpen = false;
                        }
                    });
                }
            }
        });
    }

// endregion


// ============================================================================================
// region Main
// ============================================================================================

    private void updateStats() {
        ((TextView) findViewById(R.id.totalPointsValueTextView)).setText(Utils.formatNumber(StatsManager.getTotalPoints()));
        ((TextView) findViewById(R.id.bestGameValueTextView)).setText(Utils.formatNumber(StatsManager.getBestGame()));
        ((TextView) findViewById(R.id.totalGamesValueTextView)).setText(Utils.formatNumber(StatsManager.getTotalGames()));
        ((TextView) findViewById(R.id.victoriesValueTextView)).setText(Utils.formatNumber(StatsManager.getTotalVictories()));
        ((TextView) findViewById(R.id.vmovementsValueTextView)).setText(Utils.formatNumber(StatsManager.getBestMovements()));
        ((TextView) findViewById(R.id.bestTimeValueTextView)).setText(Utils.buildTimeString(StatsManager.getBestTime()));
    }

    /**
     * Opens the shared pop-up with yes in button slot 1 and no in slot 2. Nothing is reset until
     * yes is tapped.
     */
    private void doButtonResetStats() {
        PopUp.show(_superActivity);
        PopUp.setTitle(App.getLocalizedString(R.string.reset));
        PopUp.setMessage(App.getLocalizedString(R.string.statsConfirmation));
        PopUp.setButtonTextAndListener(App.getLocalizedString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the pop-up first, then clears the stored statistics and rereads them, so
                // the open dialog shows the reset values straight away.
                PopUp.hide();
                StatsManager.reset();
                updateStats();
            }
        }, 1);
        PopUp.setButtonTextAndListener(App.getLocalizedString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining only hides the pop-up and leaves the statistics untouched.
                PopUp.hide();
            }
        }, 2);
    }

// endregion


}
