/*
 * Builds the launcher screen and sends its three buttons through one onClick. The flipping deck
 * image runs only while the screen is in front: onResume resumes it and onPause pauses it.
 * refreshView is an override that sets the button labels from App's localized strings. onResume
 * also uses up the shouldShowAd flag, so each quit from a game leads to at most one full-screen ad
 * request. The ad library reaches this activity through getActivity.
 */
package pt.wm.classicsolitaire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.walkme.wmads.WMAdManager;
import com.walkme.wmads.interfaces.IWMFullScreenAdDelegate;
import com.walkme.wmads.networks.WMSuperAd;

import pt.wm.classicsolitaire.classes.App;
import pt.wm.classicsolitaire.classes.SuperActivity;
import pt.wm.classicsolitaire.views.extended.FlipImageView;

/**
 * Launcher screen: the deck designs flipping, Play, Statistics and Settings. Back here asks before
 * leaving (SuperActivity).
 */
public class MainScreenActivity extends SuperActivity implements View.OnClickListener, IWMFullScreenAdDelegate {
    /**
     * Set by GameActivity when the player quits; the next time this screen shows, it asks once for
     * a full-screen ad.
     */
    public static boolean shouldShowAd = false;

    private FlipImageView _flipImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        _flipImageView = findViewById(R.id.flipImageView);
        findViewById(R.id.playButton).setOnClickListener(this);
        findViewById(R.id.statisticsButton).setOnClickListener(this);
        findViewById(R.id.settingsButton).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_screen;
    }

    @Override
    public void refreshView() {
        ((TextView) findViewById(R.id.playButton)).setText(App.getLocalizedString(R.string.play));
        ((TextView) findViewById(R.id.statisticsButton)).setText(App.getLocalizedString(R.string.statistics));
        ((TextView) findViewById(R.id.settingsButton)).setText(App.getLocalizedString(R.string.settings));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is paired with pause in onPause, so the flip animation never runs behind another
        // screen.
        _flipImageView.resume();

        if (shouldShowAd) {
            // The flag is cleared before WMAdManager is asked. If the manager says no, the request
            // is still used up and the next resume shows nothing.
            shouldShowAd = false;
            if (WMAdManager.shouldShowAd(this, WMSuperAd.WMAdsLocation.FullScreenDefault)) {
                // This activity is the ad delegate, and its adDidShow and adDidHide do nothing.
                WMAdManager.showFullScreenAdsWithDelegate(this, WMSuperAd.WMAdsLocation.FullScreenDefault);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        _flipImageView.pause();
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id fall through and are ignored.
        switch (view.getId()) {
            case R.id.playButton:
                // Each Play starts a fresh GameActivity; doButtonStats and doButtonSettings are
                // inherited from SuperActivity.
                startActivity(new Intent(this, GameActivity.class));
                break;
            case R.id.statisticsButton:
                doButtonStats();
                break;
            case R.id.settingsButton:
                doButtonSettings();
                break;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void adDidShow() { }

    @Override
    public void adDidHide() { }
}
