/*
 * Shows the tutorial screen, in fullscreen when Prefs asks for it, with a button that opens the
 * address in the youtube_address string resource through an ACTION_VIEW intent. The analytics
 * session starts in onStart and ends in onStop.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.helper.Prefs;

public class TutorialActivity extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen window feature has to be requested before setContentView, so this check
        // runs first.
        if (Prefs.isFullscreen(this)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.tutorial_layout);
        findViewById(R.id.b_youtube).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TutorialActivity.this.getResources().getString(R.string.youtube_address))));
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
}
