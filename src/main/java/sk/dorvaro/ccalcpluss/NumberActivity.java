/*
 * Keypad screen that edits one number as a string and returns it to the caller. The starting value
 * is read from the "param.number" extra once the layout is inflated. Each key press updates the
 * string and redraws the number field. The OK key hands the string back as the result Intent's
 * action and closes the screen.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class NumberActivity extends Activity {

    /**
     * Digits typed so far, holding at most one point; "0" marks an empty entry that the next digit
     * replaces.
     */
    private String number = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numbers);
        final WatchViewStub stub = findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                // Without the extra, the field is not set and the long-press on delete is not
                // wired up.
                if(getIntent() != null && getIntent().hasExtra("param.number")){
                    number = getIntent().getStringExtra("param.number");
                    DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
                    try {
                        // just to get rid of comma
                        Number n = df.parse(number);
                        // Turns the parsed Number into plain text; for example "1,234.50" parses
                        // to 1234.5 and is shown as "1234.5". Text that fails to parse, such as a
                        // default label, is kept unchanged.
                        BigDecimal bd = new BigDecimal(n.toString());
                        number = bd.toPlainString();
                    } catch (ParseException ignore) {}
                    ((TextView) stub.findViewById(R.id.t_number)).setText(number);
                    stub.findViewById(R.id.i_delete).setLongClickable(true);
                    stub.findViewById(R.id.i_delete).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // A long press on delete clears the entry at once.
                            number = "0";
                            setNumber();
                            return true;
                        }
                    });
                }
            }
        });
    }

    private void setNumber(){
        ((TextView) findViewById(R.id.t_number)).setText(number);
    }

    public void buttonClicked(View view){
        switch (view.getId()){
            case R.id.t_0:
                // Zero is ignored on an empty or lone "0" entry so leading zeros cannot build up;
                // after "0." it appends normally, giving "0.0".
                if(number.length() > 0 && !number.equals("0")){
                    number = number + "0";
                }
                break;
            case R.id.t_1:
                add("1");
                break;
            case R.id.t_2:
                add("2");
                break;
            case R.id.t_3:
                add("3");
                break;
            case R.id.t_4:
                add("4");
                break;
            case R.id.t_5:
                add("5");
                break;
            case R.id.t_6:
                add("6");
                break;
            case R.id.t_7:
                add("7");
                break;
            case R.id.t_8:
                add("8");
                break;
            case R.id.t_9:
                add("9");
                break;
            case R.id.t_point:
                if(!number.contains(".")) {
                    // A point on an empty entry becomes "0."; a second point is ignored.
                    if(number.length() == 0){
                        number = number + "0.";
                    }else {
                        number = number + ".";
                    }
                }
                break;
            case R.id.i_delete:
                // Deleting the last remaining character leaves "0", never an empty string.
                if(number.length() > 1) {
                    number = number.substring(0, number.length() - 1);
                }else {
                    number = "0";
                }
                break;
            case R.id.i_ok:
                // The number travels as the Intent action, which MainActivity reads with
                // getAction.
                setResult(RESULT_OK, new Intent().setAction(number));
                finish();
                break;
        }
        setNumber();
    }

    /**
     * Replaces a lone "0" instead of appending to it, so "0" then "5" gives "5", while "1" then
     * "5" gives "15".
     */
    private void add(String number){
        if(this.number.equals("0")){
            this.number = number;
        }else {
            this.number += number;
        }
    }
}
