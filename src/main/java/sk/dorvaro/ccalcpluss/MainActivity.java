/*
 * Watch screen that shows four currency amounts and keeps them converted into each other. Tapping
 * an amount or its icon opens NumberActivity for input. The returned number is written into the
 * tapped field, and convertAll recomputes the other three from per-currency rates stored in the
 * "converter.prefs" preferences. The amounts are saved to those preferences on pause. They are
 * reloaded after layout inflation, and through the handler one second after each Wearable data
 * change. The API client connects in onResume, registers the data listener once onConnected fires,
 * and both steps are undone in onPause.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.Wearable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import sk.dorvaro.ccalcpluss.helper.DataLayerListenerService;

public class MainActivity extends Activity implements DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request codes for startActivityForResult; onActivityResult maps each one back to the
     * TextView it was opened from.
     */
    private static final int REQ_CURR1 = 0;
    private static final int REQ_CURR2 = 1;
    private static final int REQ_CURR3 = 2;
    private static final int REQ_CURR4 = 3;
    /**
     * Message code the handler answers by reloading all stored values.
     */
    private static final int UPDATE_UI = 1021;

    private GoogleApiClient mGoogleApiClient;

    /**
     * An icon and the text of the same currency share a case, so either one opens the keypad with
     * that currency's current text as "param.number".
     */
    private View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Intent intent = new Intent(MainActivity.this, NumberActivity.class);
            switch (id) {
                case R.id.i_curr2:
                case R.id.t_curr2:
                    intent.putExtra("param.number", ((TextView) findViewById(R.id.t_curr2)).getText().toString());
                    startActivityForResult(intent, REQ_CURR2);
                    break;
                case R.id.i_curr4:
                case R.id.t_curr4:
                    intent.putExtra("param.number", ((TextView) findViewById(R.id.t_curr4)).getText().toString());
                    startActivityForResult(intent, REQ_CURR4);
                    break;
                case R.id.i_curr1:
                case R.id.t_curr1:
                    intent.putExtra("param.number", ((TextView) findViewById(R.id.t_curr1)).getText().toString());
                    startActivityForResult(intent, REQ_CURR1);
                    break;
                case R.id.i_curr3:
                case R.id.t_curr3:
                    intent.putExtra("param.number", ((TextView) findViewById(R.id.t_curr3)).getText().toString());
                    startActivityForResult(intent, REQ_CURR3);
                    break;
            }
        }
    };

    /**
     * Built with the default constructor, so it is bound to the looper of the thread that creates
     * the activity, and loadValues touches views there rather than on whatever thread delivers the
     * data event.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case UPDATE_UI:
                    loadValues();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The client is only built here; it connects in onResume and disconnects in onPause.
        mGoogleApiClient = new GoogleApiClient.Builder( this )
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final WatchViewStub stub = findViewById(R.id.watch_view_stub);
        // The views live inside the stub's inflated layout, so listeners and stored values can
        // only be applied once inflation reports back.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                stub.findViewById(R.id.t_curr1).setOnClickListener(numberClickListener);
                stub.findViewById(R.id.t_curr2).setOnClickListener(numberClickListener);
                stub.findViewById(R.id.t_curr3).setOnClickListener(numberClickListener);
                stub.findViewById(R.id.t_curr4).setOnClickListener(numberClickListener);
                stub.findViewById(R.id.i_curr1).setOnClickListener(numberClickListener);
                stub.findViewById(R.id.i_curr2).setOnClickListener(numberClickListener);
                stub.findViewById(R.id.i_curr3).setOnClickListener(numberClickListener);
                stub.findViewById(R.id.i_curr4).setOnClickListener(numberClickListener);
                loadValues();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed keypad result leaves every field unchanged.
        if (RESULT_OK == resultCode) {
            int textId = -1;
            switch (requestCode) {
                case REQ_CURR1:
                    textId = R.id.t_curr1;
                    break;
                case REQ_CURR2:
                    textId = R.id.t_curr2;
                    break;
                case REQ_CURR3:
                    textId = R.id.t_curr3;
                    break;
                case REQ_CURR4:
                    textId = R.id.t_curr4;
                    break;
            }
            // NumberActivity returns the typed digits as the Intent action in plain form, such as
            // "12.5", which BigDecimal parses directly below.
            String number = data.getAction();
            ((TextView) findViewById(textId)).setText(number);
            BigDecimal value = new BigDecimal(number);
            // convertAll skips the edited field itself, so the user's exact text stays as typed.
            convertAll(value, textId, new int[]{R.id.t_curr1, R.id.t_curr2, R.id.t_curr3, R.id.t_curr4});
        }
    }

    /**
     * Converts value from the currency of sourceId into every other listed TextView. Example: with
     * a source rate of 2, a target rate of 3 and a value of 10, iVal is 0.500000000 and 10 × 0.5 ×
     * 3 = 15.00, shown locale-formatted as "15.00".
     */
    private void convertAll(BigDecimal value, int sourceId, int[] toConvert){
        for(int convert : toConvert){
            if(sourceId == convert)continue;
            // Zero is written as plain "0" without looking up any rate.
            if(value.compareTo(BigDecimal.ZERO) == 0){
                ((TextView) findViewById(convert)).setText("0");
            }else {
                // Inverse of the source rate, rounded to 9 decimals. The float rate is widened to
                // double first, so a stored 0.1 becomes about 0.10000000149 before the division.
                BigDecimal iVal = new BigDecimal(1).divide(BigDecimal.valueOf(getRateForCurrency(sourceId).floatValue()), 9, RoundingMode.HALF_EVEN);
                BigDecimal val = BigDecimal.valueOf(getRateForCurrency(convert).floatValue());
                ((TextView) findViewById(convert)).setText(
                        convertCurrencyToString(value, iVal, val, 2)
                );
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the listener added in onConnected before disconnecting, then persists the
        // current texts so the next load shows them.
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
        saveValues();
    }

    private void saveValues(){
        // MODE_MULTI_PROCESS makes getSharedPreferences recheck the file, so values written by
        // another process are picked up.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("converter.prefs", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("currency1", ((TextView) findViewById(R.id.t_curr1)).getText().toString());
        editor.putString("currency2", ((TextView) findViewById(R.id.t_curr2)).getText().toString());
        editor.putString("currency3", ((TextView) findViewById(R.id.t_curr3)).getText().toString());
        editor.putString("currency4", ((TextView) findViewById(R.id.t_curr4)).getText().toString());
        // commit writes synchronously, so the values are stored before pausing continues.
        editor.commit();
    }

    /**
     * Restores the four amounts, showing a fixed default word when a key is missing. Each icon is
     * set from DataLayerListenerService.getImage with its own key.
     */
    private void loadValues(){
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("converter.prefs", Context.MODE_MULTI_PROCESS);
        ((TextView) findViewById(R.id.t_curr1)).setText(sharedPref.getString("currency1", "first"));
        ((TextView) findViewById(R.id.t_curr2)).setText(sharedPref.getString("currency2", "run"));
        ((TextView) findViewById(R.id.t_curr3)).setText(sharedPref.getString("currency3", "phone"));
        ((TextView) findViewById(R.id.t_curr4)).setText(sharedPref.getString("currency4", "app"));
        ((ImageView) findViewById(R.id.i_curr1)).setImageBitmap(DataLayerListenerService.getImage(this, "100"));
        ((ImageView) findViewById(R.id.i_curr2)).setImageBitmap(DataLayerListenerService.getImage(this, "101"));
        ((ImageView) findViewById(R.id.i_curr3)).setImageBitmap(DataLayerListenerService.getImage(this, "102"));
        ((ImageView) findViewById(R.id.i_curr4)).setImageBitmap(DataLayerListenerService.getImage(this, "103"));
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        // Every batch of data events schedules its own reload one second later, so several events
        // in that window cause several reloads.
        Message msg = Message.obtain();
        msg.what = UPDATE_UI;
        handler.sendMessageDelayed(msg, 1000);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Listener registration waits for a connection; because suspension and failure are
        // ignored, no updates arrive in those cases.
        Wearable.DataApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with disconnect in onPause, so data events are received only while the screen is
        // resumed.
        mGoogleApiClient.connect();
    }

    /**
     * Returns the stored rate for a TextView id, or 1 when no rate is stored. Any id other than
     * the first three maps to currency4_value.
     */
    private Float getRateForCurrency(int id){
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("converter.prefs", Context.MODE_MULTI_PROCESS);
        String identifier;
        switch (id){
            case R.id.t_curr1:
                identifier = "currency1_value";
                break;
            case R.id.t_curr2:
                identifier = "currency2_value";
                break;
            case R.id.t_curr3:
                identifier = "currency3_value";
                break;
            default:
                identifier = "currency4_value";
                break;
        }
        return sharedPref.getFloat(identifier, 1F);
    }

    /**
     * Multiplies the amount by both factors, rounds half-even to precision digits, and formats
     * with the default locale, which may add grouping separators and a locale decimal mark. If any
     * argument is null, it returns "1.0" unformatted.
     */
    public static String convertCurrencyToString(BigDecimal amountB, BigDecimal sourceValB, BigDecimal targetIValB, int precision) {
        String convertedS = "1.0";
        if (amountB != null && sourceValB != null && targetIValB != null) {
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
            df.setMinimumFractionDigits(precision);
            df.setMaximumFractionDigits(precision);
            BigDecimal converted = amountB.multiply(sourceValB).multiply(targetIValB).setScale(precision, RoundingMode.HALF_EVEN);
            convertedS = df.format(converted);
        }
        return convertedS;
    }
}
