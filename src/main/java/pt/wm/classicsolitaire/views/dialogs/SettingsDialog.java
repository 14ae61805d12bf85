/*
 * A full-screen modal settings dialog that shows stored preferences on toggle buttons and writes
 * them back as the user flips them. It also opens the language and card-style pickers, the store
 * page and a feedback email. Construction sets the static isOpen flag and loads the fade
 * animations; onCreate builds the layout, onStart plays the open sound and fade-in, and showDialog
 * records a SuperActivity host that child dialogs and intents then run on. The close button goes
 * through cancel, which only starts the fade-out; the fade-out's end listener does the real cancel
 * and clears isOpen. The pickers call back through onLanguageChanged and onCardsChanged to refresh
 * texts and card previews in place.
 */
package pt.wm.classicsolitaire.views.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.TextView;

import com.walkme.wmanalytics.WMAnalyticsManager;

import java.util.Locale;

import pt.wm.classicsolitaire.R;
import pt.wm.classicsolitaire.classes.App;
import pt.wm.classicsolitaire.classes.SuperActivity;
import pt.wm.classicsolitaire.classes.manager.PreferencesManager;
import pt.wm.classicsolitaire.classes.manager.ThemeManager;
import pt.wm.classicsolitaire.classes.utils.MediaUtils;
import pt.wm.classicsolitaire.classes.utils.OptAnimationLoader;
import pt.wm.classicsolitaire.classes.utils.Utils;
import pt.wm.classicsolitaire.game.CardRank;
import pt.wm.classicsolitaire.game.CardSuit;
import pt.wm.classicsolitaire.views.extended.StatefulAlphaImageButton;

/**
 * Implements the language and card picker callbacks so those dialogs can ask it to refresh. The
 * toggle buttons report their changes through OnButtonStateChanged, not through onClick.
 */
public class SettingsDialog extends Dialog implements SuperDialog, View.OnClickListener, StatefulAlphaImageButton.OnButtonStateChanged, LanguageDialog.LanguageInterface, CardsDialog.CardsInterface {
    /*
    Variables
     */
    View _rootView;
    /**
     * Host captured in showDialog. It stays null until then, or when the activity is not a
     * SuperActivity. Child dialogs, intents and registration all go through it.
     */
    private SuperActivity _superActivity;

    // Animations
    private AnimationSet mModalInAnim;
    /**
     * Fade-out set whose end listener is what actually closes the dialog, so it must be loaded
     * before cancel can run.
     */
    private AnimationSet mModalOutAnim;

    // Static
    public static boolean isOpen = false;




    /**
     * Rebuilds the whole content view on rotation, which reapplies listeners, checked states,
     * texts and card images from stored preferences.
     */
    @Override
    public void doOnRotationChanges() {
        buildLayout();
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_settings;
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
            // Registration is undone in both cancel and dismiss.
            _superActivity.registerDialog(this);
        }
    }

    /**
     * Starts the fade-out and unregisters at once. The window stays up until the animation's end
     * listener calls the framework cancel, so isOpen is cleared there and not here.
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
     * Closes at once, with no animation or close sound, and clears isOpen here directly.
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

    public SettingsDialog(Activity activity) {
        // The constructor runs before onCreate, so the window feature request and flags below are
        // applied before any content view is set, as Android requires for requestFeature.
        super(activity, R.style.modalDialogStyleMatchParent);

        // Set at construction, before the dialog is even shown, so isOpen reads true from this
        // point until a dismiss or a finished fade-out.
        isOpen = true;

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Neither the back key nor outside touches close the dialog, so the close button's
        // animated cancel is the way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // The activity serves as the context for loading both fade animations.
        initAnimations(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is built here and again on every rotation.
        buildLayout();

        // Logs the screen under a fixed name to the analytics manager.
        WMAnalyticsManager.logScreen("SettingsDialog");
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
        // setContentView replaces every view, so each listener, checked state and text must be set
        // again on each call, including after rotation.
        _rootView.findViewById(R.id.languageButton).setOnClickListener(this);
        _rootView.findViewById(R.id.rateButton).setOnClickListener(this);
        _rootView.findViewById(R.id.feedbackButton).setOnClickListener(this);

        // Setup card style button
        _rootView.findViewById(R.id.cardsStyleButtonContainer).setOnClickListener(this);

        // Background selection is hidden
        _rootView.findViewById(R.id.backgroundButtonContainer).setVisibility(View.GONE);

        // Deactivate main buttons
        _rootView.findViewById(R.id.frontCardsStyleButton).setClickable(false);
        // Both preview image buttons are made non-clickable so they do not take the tap
        // themselves, leaving the container's listener to open the card style picker.
        _rootView.findViewById(R.id.backCardsStyleButton).setClickable(false);


        // Each toggle gets this class both as click listener and as state delegate. onClick has no
        // case for their ids, and all preference writes happen in onButtonStateChanged.
        StatefulAlphaImageButton soundsButton = _rootView.findViewById(R.id.soundsButton);
        soundsButton.setOnClickListener(this);
        soundsButton.setDelegate(this);
        soundsButton.setChecked(PreferencesManager.canPlaySound());

        StatefulAlphaImageButton musicButton = _rootView.findViewById(R.id.musicButton);
        musicButton.setOnClickListener(this);
        musicButton.setDelegate(this);
        musicButton.setChecked(PreferencesManager.canPlayMusic());

        StatefulAlphaImageButton autoHintsButton = _rootView.findViewById(R.id.autoHintsButton);
        autoHintsButton.setOnClickListener(this);
        autoHintsButton.setDelegate(this);
        autoHintsButton.setChecked(PreferencesManager.getHasAutoHint());

        StatefulAlphaImageButton threeCardsButton = _rootView.findViewById(R.id.threeCardsButton);
        threeCardsButton.setOnClickListener(this);
        threeCardsButton.setDelegate(this);
        threeCardsButton.setChecked(PreferencesManager.getIsThreeCardDraw());

        StatefulAlphaImageButton oneCardButton = _rootView.findViewById(R.id.oneCardButton);
        oneCardButton.setOnClickListener(this);
        oneCardButton.setDelegate(this);
        // The one-card button shows the negation of the three-card preference, so exactly one of
        // the pair starts checked.
        oneCardButton.setChecked(!PreferencesManager.getIsThreeCardDraw());

        StatefulAlphaImageButton leftHandedButton = _rootView.findViewById(R.id.leftHandedButton);
        leftHandedButton.setOnClickListener(this);
        leftHandedButton.setDelegate(this);
        // The handedness pair is likewise seeded from one preference with opposite values, so
        // exactly one of the two starts checked.
        leftHandedButton.setChecked(!PreferencesManager.getIsLeftHanded());

        StatefulAlphaImageButton rightHandedButton = _rootView.findViewById(R.id.rightHandedButton);
        rightHandedButton.setOnClickListener(this);
        rightHandedButton.setDelegate(this);
        rightHandedButton.setChecked(PreferencesManager.getIsLeftHanded());


        // Setup content
        refreshView();
        // Texts and card images are filled last, once the new views exist.
        refreshCards();
    }

    @Override
    public void onClick(View view) {
        // Ids without a case, such as the toggle buttons, fall through the switch with no action.
        if (view == null) return;
        switch (view.getId()) {
            case R.id.rateButton:
                doButtonRate();
                break;
            case R.id.feedbackButton:
                doButtonFeedback();
                break;
            case R.id.closeButton:
                // The close button takes the animated cancel path, not dismiss.
                cancel();
                break;
            case R.id.languageButton:
                doButtonLanguage();
                break;
            case R.id.cardsStyleButtonContainer:
                doButtonCards();
                break;
        }
    }

// endregion


// ============================================================================================
// region Actions
// ============================================================================================

    private void doButtonLanguage() {
        // Open language selection
        if (!LanguageDialog.isOpen) {
            // The isOpen guard stops repeated taps from stacking language dialogs. This instance
            // is passed in so the picker can call onLanguageChanged.
            LanguageDialog dialog = new LanguageDialog(this);
            dialog.showDialog(_superActivity);
        }
    }

    private void doButtonCards() {
        // Open card style selection
        if (!CardsDialog.isOpen) {
            // Same guard for the card picker, which reports back through onCardsChanged.
            CardsDialog dialog = new CardsDialog(this);
            dialog.showDialog(_superActivity);
        }
    }

    private void doButtonRate() {
        // Open the app on the store
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The store URI is built from the running app's package name, so it points at this app's
        // own listing.
        intent.setData(Uri.parse("market://details?id=" + App.getContext().getPackageName()));
        // Without a store app nothing can open the link, and the tap does nothing.
        try {
            _superActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void doButtonFeedback() {
        // Create email
        final String emailAddress = "support@studio.example";
        // The subject carries the localized app name, so it follows the chosen language.
        final String subject = "Suggestion - " + App.getLocalizedString(R.string.appName) + " (Android)";

        // Version number
        String versionCode = "NaN";
        try {
            // Version code and name are fetched in separate try blocks, so a failing lookup leaves
            // only that value as "NaN" without affecting the other.
            versionCode = "" + App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Version name
        String versionName = "NaN";
        try {
            versionName = "" + App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Messages
        String messageForEmail = "";
        // The leading blank lines leave an empty area at the top of the body, with the device
        // report below it.
        messageForEmail += "\n\n\n\n\n\n";
        messageForEmail += "\n\n\n";
        messageForEmail += "App Name: "      + App.getLocalizedString(R.string.appName) + " ";
        messageForEmail += "\nModel: "        + Build.MANUFACTURER                      + " ";
        messageForEmail += "(" + Build.MODEL + ")"                                     + " ";
        messageForEmail += "\nSystem Version: "  + Build.VERSION.SDK_INT                + " ";
        messageForEmail += "\nLanguage: "     + Locale.getDefault().getDisplayLanguage() + " ";
        messageForEmail += "\nCountry: "      + App.getContext().getResources().getConfiguration().locale.getDisplayCountry() + " ";
        // Reports YES only when Utils says voice-over is active.
        messageForEmail += "\nAccessibility: "+ (Utils.isVoiceOverActive() ? "YES" : "NO") + " ";
        // With version name 1.2 and code 12, this line reads "App Version: 1.2 (12)".
        messageForEmail += "\nApp Version: "  + versionName + " (" + versionCode + ")";
        messageForEmail += "\n";


        // Send email
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress});
        // The new-task flag and a chooser with no title let the user pick any app that accepts the
        // email type set below.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageForEmail);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("vnd.android.cursor.dir/email");
        _superActivity.startActivity(Intent.createChooser(sendIntent, null));
    }

// endregion


// ============================================================================================
// region Listeners
// ============================================================================================

    @Override
    public void onButtonStateChanged(StatefulAlphaImageButton button, boolean isChecked) {
        // Sound, music and auto-hint toggles each write their own preference directly. The two
        // paired groups below compute one shared value, then reset both buttons from it.
        if (button.getId() == R.id.soundsButton) {
            PreferencesManager.setCanPlaySound(isChecked);
        } else if (button.getId() == R.id.musicButton) {
            PreferencesManager.setCanPlayMusic(isChecked);
        } else if (button.getId() == R.id.autoHintsButton) {
            PreferencesManager.setHasAutoHint(isChecked);
       } else if (button.getId() == R.id.threeCardsButton || button.getId() == R.id.oneCardButton) {
            // Tapping three-card to checked stores true, and tapping one-card to unchecked also
            // stores true. Tapping one-card to checked stores false. Both buttons are then reset
            // from the stored value, so the pair never shows the same state.
            PreferencesManager.setIsThreeCardDraw((button.getId() == R.id.threeCardsButton && isChecked) || (button.getId() == R.id.oneCardButton && !isChecked));

            StatefulAlphaImageButton threeCardsButton = _rootView.findViewById(R.id.threeCardsButton);
            threeCardsButton.setChecked(PreferencesManager.getIsThreeCardDraw());

            StatefulAlphaImageButton oneCardButton = _rootView.findViewById(R.id.oneCardButton);
            oneCardButton.setChecked(!PreferencesManager.getIsThreeCardDraw());
        } else if (button.getId() == R.id.leftHandedButton || button.getId() == R.id.rightHandedButton) {

            // Handedness uses the same scheme: the stored value depends on which button changed
            // and to what, and both buttons are then reset from it.
            PreferencesManager.setIsLeftHanded((button.getId() == R.id.leftHandedButton && !isChecked) || (button.getId() == R.id.rightHandedButton && isChecked));

            StatefulAlphaImageButton leftHandedButton = _rootView.findViewById(R.id.leftHandedButton);
            leftHandedButton.setChecked(!PreferencesManager.getIsLeftHanded());

            StatefulAlphaImageButton rightHandedButton = _rootView.findViewById(R.id.rightHandedButton);
            rightHandedButton.setChecked(PreferencesManager.getIsLeftHanded());
        }
    }

// endregion


// ============================================================================================
// region Animations
// ============================================================================================

    private void initAnimations(Context context) {
        // The loaded animations are cast to AnimationSet, so both resources must define sets.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_out);

        // Only the fade-out gets a listener, because its end is where the dialog really closes.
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
                                // which would only start the fade-out again instead of closing.
                                SettingsDialog.super.cancel();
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

    private void refreshView() {
        ((TextView)findViewById(R.id.popupTitleTextView)).setText(App.getLocalizedString(R.string.settings));
        ((TextView)findViewById(R.id.autoHintsLabel)).setText(App.getLocalizedString(R.string.auto));
        ((TextView)findViewById(R.id.leftLabel)).setText(App.getLocalizedString(R.string.left));
        ((TextView)findViewById(R.id.rigthLabel)).setText(App.getLocalizedString(R.string.right));

        ((ImageButton)findViewById(R.id.languageButton)).setImageResource(LanguageDialog.getFlagForLanguage(PreferencesManager.getLanguage()));
    }

    /**
     * The front preview shows the king of hearts in the current theme, and the back preview shows
     * the current card back. Runs at build time and again from onCardsChanged.
     */
    private void refreshCards() {
        ((ImageButton)findViewById(R.id.frontCardsStyleButton)).setImageResource(ThemeManager.getCardFront(CardRank.KING.getValue(), CardSuit.HEARTS.getValue()));
        ((ImageButton)findViewById(R.id.backCardsStyleButton)).setImageResource(ThemeManager.getCardBack());
    }

    @Override
    public Activity getActivity() {
        // Returns the host captured in showDialog, or null before that.
        return _superActivity;
    }

// endregion


// ============================================================================================
// region Callbacks
// ============================================================================================

    @Override
    public void onCardsChanged() {
        // Called by cards dialog
        refreshCards();
    }

    /**
     * Only texts and the language flag depend on the language, so refreshView updates them without
     * rebuilding the layout.
     */
    @Override
    public void onLanguageChanged() {
        // Called by language dialog
        refreshView();
    }

// endregion


}
