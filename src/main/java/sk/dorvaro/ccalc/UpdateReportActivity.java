/*
 * Shows the result of a currency update held in the static report field, which must be set before
 * this activity starts. Errors are listed one per line. When the report has changes, Accept writes
 * them to the database through DB.updateCurrencies and Ignore just closes the screen. Once the
 * screen is visible, the notification with Constants.NOTIFICATION_ID is cancelled.
 */
package sk.dorvaro.ccalc;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import sk.dorvaro.ccalc.db.DB;
import sk.dorvaro.ccalc.helper.Analytics;
import sk.dorvaro.ccalc.helper.Constants;
import sk.dorvaro.ccalc.objects.UpdateReport;

public class UpdateReportActivity extends AppCompatActivity {

    /**
     * It is read in onCreate and again when Accept is clicked, so it must stay set while the
     * screen is open. A null report leaves the screen with no error text and no buttons.
     */
    public static UpdateReport report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_report_layout);
        setTitle(R.string.report);

        if (report != null && report.getErrors() != null && report.getErrors().size() > 0) {
            // Each error ends with a newline, so ["a", "b"] becomes "a\nb\n".
            StringBuilder result = new StringBuilder();

            for (String error : report.getErrors()) {
                result.append(error).append('\n');
            }
            ((TextView) findViewById(R.id.errors)).setText(result.toString());
        }

        if (report != null && report.getChanges() != null && report.getChanges().size() > 0) {
            // Both buttons stay hidden unless there is at least one change to apply.
            findViewById(R.id.accept).setVisibility(View.VISIBLE);
            findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB.updateCurrencies(UpdateReportActivity.this, report.getChanges());
                    Toast.makeText(UpdateReportActivity.this, R.string.db_updated, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });

            findViewById(R.id.ignore).setVisibility(View.VISIBLE);
            findViewById(R.id.ignore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.startSessionAndLogEvent(this, "report");

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any notification with Constants.NOTIFICATION_ID now that the report is on
        // screen.
        manager.cancel(Constants.NOTIFICATION_ID);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }
}
