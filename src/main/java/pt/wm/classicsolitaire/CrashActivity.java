/*
 * Shows a localized crash message and a restart button. The button gives CustomActivityOnCrash an
 * intent for MainScreenActivity, so the app starts again from the launcher rather than from the
 * screen that failed.
 */
package pt.wm.classicsolitaire;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import pt.wm.classicsolitaire.classes.App;

/**
 * The error screen CustomActivityOnCrash opens, in its own process, after an uncaught exception.
 * Its button starts the app again at the launcher screen.
 */
public class CrashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);

        ((TextView) findViewById(R.id.crashMessageTextView)).setText(App.getLocalizedString(R.string.crashMessage));
        ((TextView) findViewById(R.id.restartButton)).setText(App.getLocalizedString(R.string.restart));
        findViewById(R.id.restartButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The library starts this intent and then ends the process, so nothing after this
                // call in the crash process should be relied on.
                CustomActivityOnCrash.restartApplicationWithIntent(CrashActivity.this, new Intent(CrashActivity.this, MainScreenActivity.class));
            }
        });
    }
}
