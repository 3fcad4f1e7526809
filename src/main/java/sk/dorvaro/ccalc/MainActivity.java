package sk.dorvaro.ccalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import sk.dorvaro.ccalc.adapter.DropDownAdapter;
import sk.dorvaro.ccalc.helper.Advertisements;
import sk.dorvaro.ccalc.helper.BuyFull;
import sk.dorvaro.ccalc.helper.Prefs;
import sk.dorvaro.ccalc.helper.SingletonFunctionality;
import sk.dorvaro.ccalc.listener.CalculateKeyListener;
import sk.dorvaro.ccalc.listener.FlipAnimListener;
import sk.dorvaro.ccalc.listener.NumericOnKeyListener;
import sk.dorvaro.ccalc.listener.OnClickListener;
import sk.dorvaro.ccalc.listener.OnItemSelectedListener;
import sk.dorvaro.ccalc.listener.OnLongClickListener;
import sk.dorvaro.ccalc.listener.ValueFocusChangeListener;
import sk.dorvaro.ccalc.provider.ProviderMetaData;
import sk.dorvaro.ccalcpluss.helper.ErrorReporter;

/**
 * MainActivity - the program's entry point
 * 
 */
public class MainActivity extends Activity {
	/*
	 * INTENT CONSTANTS
	 */

	private static final int GET_CODE = 0;

	/*
	 * MENU ITEM CONSTANTS
	 */
	private static final int MENU_LIST = 1;
	private static final int MENU_UPDATE = 2;
	private static final int MENU_READ = 3;
	private static final int MENU_NEW = 4;
	private static final int MENU_SAVE_FAVS = 5;
	private static final int MENU_LOAD_FAVS = 6;
	private static final int MENU_ABOUT = 7;
	private static final int MENU_PREFERENCES = 8;
	private static final int MENU_BUY = 9;

	/*
	 * HANDLER MESSAGE CONSTANTS
	 */
	private static final int MSG_DATE_CONVERTED = 1;
	private static final int MSG_UPDATE_RECOMMENDED = 2;
	private static final int MSG_DONE = 3;
	private static final int MSG_NO_NETWORK = 4;

        /*
	 * PRIVATE VIBRATION CONSTANTS
	 */
	private static final long[] shortVibes = { 10, 50 };
	/**
	 * One notification is shared by every vibration.
	 */
	private static Notification notif = new Notification();

	/*
	 * CURRENCY CODE IDENTIFIERS
	 */
	public static final int CURR_GR1 = 1;
	public static final int CURR_GR2 = 2;
	public static final int CURR_GR3 = 3;
	public static final int CURR_GR4 = 4;

	/**
	 * 86,400,000 ms, which fits in an int.
	 */
	private static final int ONE_DAY = 1000 * 60 * 60 * 24; // 24 hours

	/*
	 * SHARED PREFERENCES
	 */
	public static final String PREFS_NAME = "skhalmiccalcf";
	private static String response = ""; // what shall we show for ad (A) or
											// smth else

	/*
	 * FLIPPER TEXTS
	 */
	private static String[] flipT = new String[6];

	// Symbol-related stuff
	public static final DecimalFormatSymbols dfs = new DecimalFormatSymbols();

    /**
     * Singleton to maintain the logic of the converter.
     */
    private SingletonFunctionality singleton;

    /**
     * OnClickListener for the AlertDialogs.
     */
    private OnClickListener oclistener = new OnClickListener(this);

    /**
     * OnClickListener for the num pad keys.
     */
    private NumericOnKeyListener numKeyListener = new NumericOnKeyListener(this);

    /**
     * OnLongClickListener for the backspace button.
     */
    private OnLongClickListener onLongClickListener = new OnLongClickListener(this);

	/**
     * OnKeyListener for the keyboard.
     */
    private CalculateKeyListener keyListener = new CalculateKeyListener(this);

    /**
     * Focus changes are handed to the numpad and backspace listeners.
     */
    private ValueFocusChangeListener focusListener =
        new ValueFocusChangeListener(numKeyListener, onLongClickListener);

	/**
	 * OnItemSelectedListener for the spinners
	 */
	private OnItemSelectedListener itemSelectedListener =
        new OnItemSelectedListener(this);

	/** Put here ID of the last edited currency */
	private int mainCurrencyID = -1;

	/**
	 * Cleared once the user has answered the update-recommended dialog.
	 */
	private boolean askUpdate = true;

	/*
	 * OTHERS
	 */
	private Cursor cursor;
	private Spinner s1;
	private Spinner s2;
	private Spinner s3;
	private Spinner s4;

	/**
	 * The handler is created with the activity on the main thread. handleMessage therefore runs
	 * there, even for messages sent from the worker thread in formatLastUpdate.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Dispatches on arg1, not on what, so senders must put the MSG_ constant into arg1.
			switch (msg.arg1) {
            case MSG_UPDATE_RECOMMENDED:
                // update commended -> set date
				if (dateTitle != null) {
                    dateTitle
                            .setText(date);
                }
				// store to dataset
                ListCurrenciesActivity.dateLastUpdate = date;
				// and show notif
                if (askUpdate) {
                    showUpdateRecommendedDialog();
                }
				break;
            case MSG_DATE_CONVERTED:
				// set date
				if (dateTitle != null) {
					dateTitle.setText(MainActivity.this.date);
				}
				// store to dataset
				ListCurrenciesActivity.dateLastUpdate = MainActivity.this.date;
				break;
			case MSG_DONE:
				// response decides which of the two ad views is made visible.
				if ("A".equals(response)) {
					findViewById(R.id.ad).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.mobclix).setVisibility(View.VISIBLE);
				}
				break;
			case MSG_NO_NETWORK:
				Toast.makeText(MainActivity.this,
						getString(R.string.network_problems),
						1000).show();
				break;
			}
		}

	};

	/** Date of last currency update (will be written in the head frame) */
	private String date;

	/** Number of days since update performed; used for checking if update is needed */
	private int daysSinceUpdate;

	/** Animation of top "flipper" ad area */
	private Animation flipAnim;

	/** Animation listener for the flipper */
	private FlipAnimListener flipAnimListener;

	private TextView dateTitle;

	/*
	 * CUSTOM ADVERTISING ACTIONS
	 */
	private static AdOnclickListener adlistener;
	private static Intent adIntent;

	/*
	 * Updates ads on the screen
	 */
	private Runnable mUpdateADTask = new Runnable() {
		public void run() {
			showOwnAd();
		}
	};
	
	private View.OnClickListener convertListener;

	
        /**
         * Called when the activity is first created.
         *
         */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//check if showCalc is allowed
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int layout = -1;

		// determineLayout calls requestWindowFeature, which Android only accepts before
		// setContentView, so this call must stay ahead of it.
		layout = determineLayout(sp.getBoolean("calc.on", false));
					
		setContentView(layout);
		
		/* Initialize the ErrorReporter and check for any previous traces */
		initCrashReporter();

		// keep the soft keyboard hidden
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Initialize spinners
		s1 = findViewById(R.id.spinner_curr1);
		s2 = findViewById(R.id.spinner_curr2);
		s3 = findViewById(R.id.spinner_curr3);
		s4 = findViewById(R.id.spinner_curr4);

		// get the currencies from db
		cursor = managedQuery(ProviderMetaData.CONTENT_URI, 
				new String[] {"_id", 
				"curr",
				"name", 
				"value",
				"ivalue", 
				"custom",
				"active",
				"modified" }, 
				"active = ?", 
				new String[] { "1" }, null);
		// All four spinners share one adapter and one cursor, so a saved or restored position
		// points into the same row list for each.
		DropDownAdapter adapter = 
			new DropDownAdapter(this, R.layout.popup_list_item, cursor, 
					new String[] { "name", 
					"curr" },
					new int[] { R.id.list_name, R.id.list_currency });
		s1.setAdapter(adapter);
		s2.setAdapter(adapter);
		s3.setAdapter(adapter);
		s4.setAdapter(adapter);

		// The keys read here must match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			// Restore the spinners
			if (savedInstanceState.containsKey("s1")) { 
				s1.setSelection(savedInstanceState.getInt("s1"));
			}
			if (savedInstanceState.containsKey("s2")) {
				s2.setSelection(savedInstanceState.getInt("s2"));
			}
			if (savedInstanceState.containsKey("s3")) {
				s3.setSelection(savedInstanceState.getInt("s3"));
			}
			if (savedInstanceState.containsKey("s4")) {
				s4.setSelection(savedInstanceState.getInt("s4"));
			}

			// Restore the values
			if (savedInstanceState.containsKey("t1")) {
				((EditText) findViewById(R.id.t_value1))
						.setText(savedInstanceState.getString("t1"));
			}
			if (savedInstanceState.containsKey("t2")) {
				((EditText) findViewById(R.id.t_value2))
						.setText(savedInstanceState.getString("t2"));
			}
			if (savedInstanceState.containsKey("t3")) {
				((EditText) findViewById(R.id.t_value3))
						.setText(savedInstanceState.getString("t3"));
			}
			if (savedInstanceState.containsKey("t4")) {
				((EditText) findViewById(R.id.t_value4))
						.setText(savedInstanceState.getString("t4"));
			}

			// Restore the main currency
			if (savedInstanceState.containsKey("mainCurrency")) {
				mainCurrencyID = savedInstanceState.getInt("mainCurrency");
				// Values 1 to 4 are the CURR_GR constants. The default -1, meaning no field has
				// been made main yet, matches no case and leaves the colours alone.
				switch (savedInstanceState.getInt("mainCurrency")) {
				case CURR_GR1:
					setMainCurrencyColor(R.id.t_value1, R.id.t_value2,
							R.id.t_value3, R.id.t_value4);
					break;
				case CURR_GR2:
					setMainCurrencyColor(R.id.t_value2, R.id.t_value1,
							R.id.t_value3, R.id.t_value4);
					break;
				case CURR_GR3:
					setMainCurrencyColor(R.id.t_value3, R.id.t_value2,
							R.id.t_value1, R.id.t_value4);
					break;
				case CURR_GR4:
					setMainCurrencyColor(R.id.t_value4, R.id.t_value2,
							R.id.t_value3, R.id.t_value1);
					break;
				}
			}

			// Restore the focus
			if (savedInstanceState.containsKey("focused")) {
				numKeyListener.setFocusedEditText(savedInstanceState
						.getInt("focused"));
				// Restore the focus
				if (findViewById(savedInstanceState.getInt("focused")) != null) {
					findViewById(savedInstanceState.getInt("focused"))
							.requestFocus();
				} else {
					findViewById(R.id.t_value1).requestFocus();
				}
			}

			// No config Change/No saved instance => looks like "first start"
		} else {
			// Codes saved by onPause take priority. The favorites file or positional defaults are
			// used only when no code has been stored yet. Each missing key falls back to "EUR".
			if (sp.contains("CURR1")) {
				setSpinners(new String[]{sp.getString("CURR1", "EUR"), 
										sp.getString("CURR2", "EUR"), 
										sp.getString("CURR3", "EUR"), 
										sp.getString("CURR4", "EUR")});
			} else {
				setSpinners(null);
			}
		}
	}
	
	/**
	 * Determines what kind of layout will be used in the screen.
	 * 
	 * @param calcOn status of the calculator's button
	 */
	
	private int determineLayout(boolean calcOn) {
		// Display types other than 1 to 6 leave layout at -1.
		int layout = -1;
		singleton = SingletonFunctionality.getInstance(this);
        switch (singleton.getDisplayType()) {
            case SingletonFunctionality.NORMAL_PORTRAIT:
            case SingletonFunctionality.BIG_PORTRAIT:
                if (calcOn) {
                    layout = R.layout.mainscreen_ad;
                } else {
                    layout = R.layout.mainscreen;
                }
                break;
            case SingletonFunctionality.NORMAL_LANDSCAPE:
            case SingletonFunctionality.BIG_LANDSCAPE:
                if (calcOn) {
                    layout = R.layout.landscape_mainscreen_ad;
                } else {
                    layout = R.layout.landscape_mainscreen;
                }
                break;
            case SingletonFunctionality.SMALL_PORTRAIT:
                if (calcOn) {
                    layout = R.layout.small_mainscreen_ad;
                } else {
                    layout = R.layout.small_mainscreen;
                }
                break;
            case SingletonFunctionality.SMALL_LANDSCAPE:
                if (calcOn) {
                    layout = R.layout.small_land_mainscreen_ad;
                } else {
                    layout = R.layout.small_land_mainscreen;
                }
                break;
		}
        // With the calculator on, the ad layouts run fullscreen without a title. Otherwise the
        // custom title requested here is filled in onStart.
        if (calcOn) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
		return layout;
	}

	/**
	 * Checks if any data have been obtained in db.
	 * If not, show message that update is mandatory (has to be done).
	 * 
	 */
	private void checkUpdateMandatory() {
		// get the currencies from db
		cursor = managedQuery(
                ProviderMetaData.CONTENT_URI, new String[] {
                        "_id",
                        "curr",
                        "name",
                        "value",
                        "ivalue",
                        "custom",
                        "active",
                        "modified" },
                "active = ?",
                new String[] { "1" }, null);
		// No active currencies means nothing to convert, so the user is pointed towards an update.
		// Action 1 tells the shared oclistener what the buttons do.
		if (cursor == null || cursor.getCount() == 0) {
			oclistener.setFinishActivity(false);
			oclistener.setAction(OnClickListener.ACTION_UPDATE_INITIAL);
			messageWithChoice(
			        getString(R.string.update_necessarry),
			        getString(R.string.update_necessarry_reason), 
            		"OK", getString(R.string.tutorial), this, null);
		}
	}

    /**
     * Sets the flag of the spinner's currency on the left and the given
     * drawable on the right of the button.
     * 
     * @param value id of the button
     * @param s spinner with the selected currency
     * @param drawable drawable shown on the right
     */
    public void setButtonPictures(int value, Spinner s, int drawable) {
        Button button = findViewById(value);
        // The flag is null when the spinner has no selection, which leaves the left side empty.
        Drawable resLeft = determineFlag(s);

        Drawable resRight = getResources().getDrawable(drawable);
        button.setCompoundDrawablesWithIntrinsicBounds(resLeft, null, resRight,
                null);
    }

	@Override
	protected void onStart() {

		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// The vibration pattern must be on the shared notification before vibrate() posts it.
		notif.vibrate = shortVibes;

	    // Check if update is mandatory (no data in db)
        checkUpdateMandatory();
		
	    // Set activity to react to spinner selections
	    s1.setOnItemSelectedListener(itemSelectedListener);
        s2.setOnItemSelectedListener(itemSelectedListener);
        s3.setOnItemSelectedListener(itemSelectedListener);
        s4.setOnItemSelectedListener(itemSelectedListener);
		
		//now add OnClickListeners
		((Button)findViewById(R.id.b_comma)).setOnClickListener(numKeyListener);
		((Button)findViewById(R.id.b_backspace)).setOnClickListener(numKeyListener);
		((Button)findViewById(R.id.b_ok)).setOnClickListener(numKeyListener);
		((Button)findViewById(R.id.b_0)).setOnClickListener(numKeyListener);
		((Button)findViewById(R.id.b_1)).setOnClickListener(numKeyListener);
		((Button)findViewById(R.id.b_2)).setOnClickListener(numKeyListener);
		((Button)findViewById(R.id.b_3)).setOnClickListener(numKeyListener);
		((Button)findViewById(R.id.b_4)).setOnClickListener(numKeyListener);
		((Button)findViewById(R.id.b_5)).setOnClickListener(numKeyListener);
		((Button)findViewById(R.id.b_6)).setOnClickListener(numKeyListener);
		((Button)findViewById(R.id.b_7)).setOnClickListener(numKeyListener);
		((Button)findViewById(R.id.b_8)).setOnClickListener(numKeyListener);
		((Button)findViewById(R.id.b_9)).setOnClickListener(numKeyListener);
		((Button)findViewById(R.id.b_backspace)).setOnLongClickListener(onLongClickListener);
		
		findViewById(R.id.b_calc).setOnClickListener(new View.OnClickListener() {
			
			/**
			 * Starts new intent with equation - Button CALCULATOR
			 * 
			 * @param v
			 */
			public void onClick(View v) {
				vibrate();
				
				showCalc();					
			}
		});

		// set input type to none in order to disable soft keyboard!
		((EditText) findViewById(R.id.t_value1)).setInputType(InputType.TYPE_NULL);
		((EditText) findViewById(R.id.t_value2)).setInputType(InputType.TYPE_NULL);
		((EditText) findViewById(R.id.t_value3)).setInputType(InputType.TYPE_NULL);
		((EditText) findViewById(R.id.t_value4)).setInputType(InputType.TYPE_NULL);

		//setup listeners
		((EditText) findViewById(R.id.t_value1)).setOnKeyListener(keyListener);
		((EditText) findViewById(R.id.t_value2)).setOnKeyListener(keyListener);
		((EditText) findViewById(R.id.t_value3)).setOnKeyListener(keyListener);
		((EditText) findViewById(R.id.t_value4)).setOnKeyListener(keyListener);

        ((EditText) findViewById(R.id.t_value1))
                .setOnFocusChangeListener(focusListener);
        ((EditText) findViewById(R.id.t_value2))
                .setOnFocusChangeListener(focusListener);
        ((EditText) findViewById(R.id.t_value3))
                .setOnFocusChangeListener(focusListener);
        ((EditText) findViewById(R.id.t_value4))
                .setOnFocusChangeListener(focusListener);

        //set up pictures on buttons
        setButtonPictures(R.id.b_convert1, s1, R.drawable.ic_convert3);
        setButtonPictures(R.id.b_convert2, s2, R.drawable.ic_convert3);
        setButtonPictures(R.id.b_convert3, s3, R.drawable.ic_convert3);
        setButtonPictures(R.id.b_convert4, s4, R.drawable.ic_convert3);

		//setup listeners of convert number buttons
        convertListener = new View.OnClickListener() {
			
			/**
			 * Makes the clicked currency the main one and converts its value
			 * into the others.
			 * 
			 * @param v
			 */
			public void onClick(View v) {

				// Same routing as updateEditTexts plus a vibration, so the two must be changed
				// together. Each branch passes the clicked field and its spinner first, then the
				// remaining fields and spinners in matching order.
				switch (v.getId()) {
				case R.id.b_convert1:
				case R.id.t_value1:
					mainCurrencyID = CURR_GR1;
					setMainCurrencyColor(R.id.t_value1, R.id.t_value2,
							R.id.t_value3, R.id.t_value4);
					findViewById(R.id.t_value1).requestFocus();

					// update values
					updateValues(R.id.t_value1, R.id.t_value2, R.id.t_value3,
							R.id.t_value4, R.id.spinner_curr1,
							R.id.spinner_curr2, R.id.spinner_curr3,
							R.id.spinner_curr4, true);

					break;
				case R.id.b_convert2:
				case R.id.t_value2:
					mainCurrencyID = CURR_GR2;
					setMainCurrencyColor(R.id.t_value2, R.id.t_value1,
							R.id.t_value3, R.id.t_value4);
					findViewById(R.id.t_value2).requestFocus();

					// update values
					updateValues(R.id.t_value2, R.id.t_value1, R.id.t_value3,
							R.id.t_value4, R.id.spinner_curr2,
							R.id.spinner_curr1, R.id.spinner_curr3,
							R.id.spinner_curr4, true);

					break;
				case R.id.b_convert3:
				case R.id.t_value3:
					mainCurrencyID = CURR_GR3;
					setMainCurrencyColor(R.id.t_value3, R.id.t_value1,
							R.id.t_value2, R.id.t_value4);
					findViewById(R.id.t_value3).requestFocus();

					// update values
					updateValues(R.id.t_value3, R.id.t_value1, R.id.t_value2,
							R.id.t_value4, R.id.spinner_curr3,
							R.id.spinner_curr1, R.id.spinner_curr2,
							R.id.spinner_curr4, true);

					break;
				case R.id.b_convert4:
				case R.id.t_value4:
					mainCurrencyID = CURR_GR4;
					setMainCurrencyColor(R.id.t_value4, R.id.t_value1,
							R.id.t_value2, R.id.t_value3);
					findViewById(R.id.t_value4).requestFocus();

					// update values
					updateValues(R.id.t_value4, R.id.t_value1, R.id.t_value2,
							R.id.t_value3, R.id.spinner_curr4,
							R.id.spinner_curr1, R.id.spinner_curr2,
							R.id.spinner_curr3, true);

					break;
				default:
					Toast
							.makeText(MainActivity.this,
									getString(R.string.unexpected),
									1000).show();
				}
				vibrate();
			}
		};
		findViewById(R.id.b_convert1).setOnClickListener(convertListener);
		findViewById(R.id.b_convert2).setOnClickListener(convertListener);
		findViewById(R.id.b_convert3).setOnClickListener(convertListener);
		findViewById(R.id.b_convert4).setOnClickListener(convertListener);

		singleton = SingletonFunctionality.getInstance(this);

        // loads date (in parallel Thread)
		formatLastUpdate();
		
		SharedPreferences sp = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		boolean calcOn = sp.getBoolean("calc.on", false);
		
		// The custom title may only be set when FEATURE_CUSTOM_TITLE was requested in
		// determineLayout, i.e. when calc.on is false. Otherwise dateTitle stays null, which the
		// handler checks.
		if (calcOn == false) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.custom_title_1);
			dateTitle = findViewById(R.id.right_text);
		} else { 
			AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");	//add admob if calculator is enabled
            RelativeLayout rlay = findViewById(R.id.ad);
            if (rlay != null) {
                rlay.addView(adView);
                // Initiate a generic request to load it with an ad
                adView.loadAd(new AdRequest());
            }
		}

		// flipAnimListener is only created in this branch, so it stays null when the top bar is
		// allowed.
		if (!Prefs.isTopBarAllowed(this)) {
			// Setup flipper Animation
	        findViewById(R.id.flipper).setVisibility(View.VISIBLE);
			flipAnim = AnimationUtils.loadAnimation(this, R.anim.flipper_anim);
			flipAnimListener = new FlipAnimListener(this, flipT, flipAnim);
			flipAnim.setAnimationListener(flipAnimListener);
			findViewById(R.id.flipper).setAnimation(flipAnim);
			findViewById(R.id.flipper).getAnimation().startNow();
		} else {
	        findViewById(R.id.flipper).setVisibility(View.GONE);
		}
		
		//update no.	buttons
		((Button)findViewById(R.id.b_comma)).setText(Prefs.getDecimalSeparator(this));

		// show own ads
		adIntent = new Intent(Intent.ACTION_VIEW);
		adlistener = new AdOnclickListener();
		// Starts the 30-second own-ad rotation. onPause removes the pending repeat.
		showOwnAd();
	}



    @Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putInt("s1", s1.getSelectedItemPosition());
		outState.putInt("s2", s2.getSelectedItemPosition());
		outState.putInt("s3", s3.getSelectedItemPosition());
		outState.putInt("s4", s4.getSelectedItemPosition());
		
		outState.putString("t1", ((EditText) findViewById(R.id.t_value1))
				.getText().toString());
		outState.putString("t2", ((EditText) findViewById(R.id.t_value2))
				.getText().toString());
		outState.putString("t3", ((EditText) findViewById(R.id.t_value3))
				.getText().toString());
		outState.putString("t4", ((EditText) findViewById(R.id.t_value4))
				.getText().toString());

		// Save the value of the mainCurency
		outState.putInt("mainCurrency", mainCurrencyID);

		// Save the id of the focused EditText
		outState.putInt("focused", numKeyListener.getFocusedEditText());
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
	}
	
	

	/**
	 * Method for refreshing cursor in the spinners after data has been obtained
	 */
	public void refreshCursor() {
		// Queries again only when there is no usable cursor. An update that filled the database
		// can then populate empty spinners, while existing selections are left alone.
		if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
			initialSpinners();
		}
	}

	/**
	 * Queries the active currencies again and binds them to the spinners
	 */
	private void initialSpinners() {
		// get the currencies from db
		cursor = managedQuery(
                ProviderMetaData.CONTENT_URI,
				new String[] {
						"_id",
						"curr",
						"name",
						"value",
						"ivalue",
						"custom",
						"active",
						"modified" },
                "active = ?",
				new String[] { "1" }, null);
		DropDownAdapter adapter = new DropDownAdapter(this,
				R.layout.popup_list_item, cursor, new String[] {
                "name",
                "curr" },
				new int[] { R.id.list_name, R.id.list_currency });
		s1.setAdapter(adapter);
		s2.setAdapter(adapter);
		s3.setAdapter(adapter);
		s4.setAdapter(adapter);
		
		//setup listeners
		((EditText) findViewById(R.id.t_value1)).setOnKeyListener(keyListener);
		((EditText) findViewById(R.id.t_value2)).setOnKeyListener(keyListener);
		((EditText) findViewById(R.id.t_value3)).setOnKeyListener(keyListener);
		((EditText) findViewById(R.id.t_value4)).setOnKeyListener(keyListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The menu is rebuilt from scratch each time this runs.
		menu.clear();

		menu.add(Menu.NONE, MENU_LIST, Menu.NONE, R.string.list).setIcon(
				android.R.drawable.ic_menu_agenda);
		menu.add(Menu.NONE, MENU_SAVE_FAVS, Menu.NONE, R.string.save_favs).setIcon(
				android.R.drawable.ic_menu_save);
		menu.add(Menu.NONE, MENU_LOAD_FAVS, Menu.NONE, R.string.load_favs).setIcon(
				android.R.drawable.ic_menu_set_as);
		menu.add(Menu.NONE, MENU_PREFERENCES, Menu.NONE, R.string.preferences)
				.setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, MENU_BUY, Menu.NONE, R.string.buyfull).setIcon(
                R.drawable.android_market);
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.about).setIcon(
				android.R.drawable.ic_menu_info_details);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Starts as the list action, so MENU_LIST only needs to break. Branches that return early
		// never reach startActivity.
		String actionName = "sk.dorvaro.ccalc.intent.action.LIST";
		Intent intent = new Intent(actionName);
		String allRates = null;

		// Handle item selection
		switch (item.getItemId()) {
		case MENU_NEW:
            // allow to add new alert
            actionName = "sk.dorvaro.ccalc.intent.action.EDIT";
            intent.setAction(actionName);
            break;
        case MENU_LIST:
            // show list of all currencies in db
            break;
		case MENU_UPDATE:
            // update data
			actionName = "sk.dorvaro.ccalc.intent.action.UPDATE";
			intent.setAction(actionName);
			break;
		case MENU_ABOUT:
            // show ABOUT dialog
			actionName = "sk.dorvaro.ccalc.intent.action.ABOUT";
			intent.setAction(actionName);
			break;
		case MENU_SAVE_FAVS:
            // save the selected currencies as favorites
			saveFavorites();
			return true;
		case MENU_LOAD_FAVS:
            // load the favorite currencies into the spinners
			setSpinners(null);
			return true;
		case MENU_PREFERENCES:
            // open user preferences
			actionName = "sk.dorvaro.ccalc.intent.action.PREFERENCES";
			intent.setAction(actionName);
			break;
		case MENU_BUY:
			BuyFull.showBuyFullDialog(this);
			return true;
		case MENU_READ:
			for (int i = 1; i < 5; i++) {
				switch (i) {
				case 1:
					allRates = "";

					// Display the rate between second and etc...
					allRates += getRate(s1, s2) + '\n';

					// Display the rate between third and etc...
					allRates += getRate(s1, s3) + '\n';

					// Display the rate between forth and etc...
					allRates += getRate(s1, s4) + '\n';

					break;

				case 2:
					// Display the rate between first and etc...
					allRates += getRate(s2, s1) + '\n';

					// Display the rate between third and etc...
					allRates += getRate(s2, s3) + '\n';

					// Display the rate between forth and etc...
					allRates += getRate(s2, s4) + '\n';

					break;
				case 3:
					// Display the rate between first and etc...
					allRates += getRate(s3, s1) + '\n';

					// Display the rate between second and etc...
					allRates += getRate(s3, s2) + '\n';

					// Display the rate between forth and etc...
					allRates += getRate(s3, s4) + '\n';

					break;
				case 4:
					// Display the rate between first and second...
					allRates += getRate(s4, s1) + '\n';

					// Display the rate between second and etc...
					allRates += getRate(s4, s2) + '\n';

					// Display the rate between third and forth ...
					allRates += getRate(s4, s3);

					break;
				}
			}

			// The shared oclistener's state decides what the dialog button does, so it is set
			// before the dialog is shown.
			oclistener.setAction(OnClickListener.ACTION_NONE);
            oclistener.setFinishActivity(false);
			message(getString(R.string.all_rates), allRates, "OK", this);
			return true;
		default:
			break;
		}

		startActivity(intent);

		return true;
	}

	// Message = similar to error, used to train user what to do next
	private static void message(String title, String msg, String but,
            MainActivity activity) {
        new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(msg).setPositiveButton(but,
                        activity.oclistener).show();
	}

	// Message with choice = message + 3 buttons (OK, Cancel and Preferences)
	public void messageWithChoice(String title, String msg, String butOk,
			String butStorno, Activity activity, Object data) {
		// Clears data left on the shared listener by an earlier dialog.
		oclistener.setData(null);
		new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(msg).setPositiveButton(butOk, oclistener)
				.setNegativeButton(butStorno, oclistener)
				.setNeutralButton(getString(R.string.preferences),
				oclistener).show();
	}

	public void setSpinners(String[] savedCurrs) {
		if (cursor != null) {
			String[] favorites;
			if (savedCurrs == null) {
				favorites = readFavorites();
			} else {
				favorites = savedCurrs;
			}
			// With no favorites, the spinners take the first four rows in order, as far as the
			// cursor has rows.
			if (favorites == null) {
				// set defaults - when first start
				if (cursor.getCount() > 0) {
					s1.setSelection(0);
				}
				if (cursor.getCount() > 1) {
					s2.setSelection(1);
				}
				if (cursor.getCount() > 2) {
					s3.setSelection(2);
				}
				if (cursor.getCount() > 3) {
					s4.setSelection(3);
				}
			} else {
				// set after reading the file
				// iterate through cursor
				Integer[] favs = new Integer[4];
				// for each Favorite get its number and populate it after
				// -- FIRST FIND ALL
				if (cursor.moveToFirst()) {
					// The else-if chain matches each row to at most one slot. If two slots hold
					// the same code, only the first gets its position and the other falls back in
					// populateSpinner. favorites must hold at least four codes.
					while (cursor.isAfterLast() == false) {
						if (favorites[0].equals(cursor.getString(1))) {
							favs[0] = cursor.getPosition();
						} else if (favorites[1].equals(cursor.getString(1))) {
							favs[1] = cursor.getPosition();
						} else if (favorites[2].equals(cursor.getString(1))) {
							favs[2] = cursor.getPosition();
						} else if (favorites[3].equals(cursor.getString(1))) {
							favs[3] = cursor.getPosition();
						}

						cursor.moveToNext();
					}
				}
				// -- SET ALL
				int unsetFavs = 0;
				// Slots whose code was not found take the next unused fallback position. Example
				// with 10 rows and found positions {5, none, none, 2}: s1=5, s2=0, s3=1, s4=2.
				unsetFavs = populateSpinner(favs[0], s1, unsetFavs);
				unsetFavs = populateSpinner(favs[1], s2, unsetFavs);
				unsetFavs = populateSpinner(favs[2], s3, unsetFavs);
				unsetFavs = populateSpinner(favs[3], s4, unsetFavs);
			}

		    //set up pictures on buttons
	        setButtonPictures(R.id.b_convert1, s1, R.drawable.ic_convert3);
	        setButtonPictures(R.id.b_convert2, s2, R.drawable.ic_convert3);
	        setButtonPictures(R.id.b_convert3, s3, R.drawable.ic_convert3);
	        setButtonPictures(R.id.b_convert4, s4, R.drawable.ic_convert3);
		}
	}

	/**
	 * unsetPosition counts the fallback positions already handed out. It is returned so the next
	 * call continues from it.
	 */
	private int populateSpinner(Integer favPosition, Spinner spinner, int unsetPosition) {
		if (favPosition != null) {
			spinner.setSelection(favPosition);
		} else {
			// use the first
			if (cursor.getCount() > unsetPosition) {
				spinner.setSelection(unsetPosition);
				unsetPosition++;
			} else {
				// When the rows run out, the last fallback position is reused.
				spinner.setSelection(unsetPosition - 1);
			}
		}
		return unsetPosition;
	}

	private String[] readFavorites() {
		String[] favorites = new String[4];

		FileInputStream fstream = null;
		try {
			fstream = openFileInput("favorite_currencies.conf");
		} catch (FileNotFoundException e) {
			// A missing file is reported as null, which makes setSpinners use defaults.
			return null;
		}
		// Get the object of DataInputStream
		DataInputStream in = new DataInputStream(fstream);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String strLine;

		try {
			// Only the last non-empty line counts. It is expected as four codes separated by ";",
			// e.g. "EUR;USD;GBP;CZK".
			while ((strLine = br.readLine()) != null) {
				if (!"".equals(strLine)) {
					favorites = strLine.split(";");
				}
			}
			in.close();
		} catch (IOException e) {
			return null;
		}

		return favorites;
	}

	private boolean saveFavorites() {
		// Builds the format readFavorites expects: four codes joined by ";" with no trailing
		// separator. Column 1 is "curr".
		String favs = "";
		try {
			CursorWrapper item = (CursorWrapper) s1.getSelectedItem();
			favs += item.getString(1) + ";";
			item = (CursorWrapper) s2.getSelectedItem();
			favs += item.getString(1) + ";";
			item = (CursorWrapper) s3.getSelectedItem();
			favs += item.getString(1) + ";";
			item = (CursorWrapper) s4.getSelectedItem();
			favs += item.getString(1);

			FileOutputStream fOut = openFileOutput("favorite_currencies.conf",
					MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			// Write the string to the file
			osw.write(favs);

			/* ensure that everything is really written out and close */
			osw.flush();
			osw.close();
			Toast.makeText(this, R.string.msg_favorites_saved, 500).show();
			return true;
		} catch (Exception e) {

		}
		// Any failure, including a spinner without a selection, is swallowed and shown only by
		// this false result; no toast appears.
		return false;
	}

	/**
	 * Returns the flag of the currency selected in the spinner
	 */
	public Drawable determineFlag(Spinner s) {
		String currency = null;

		// build the drawable name from the currency code
		CursorWrapper cw = (CursorWrapper) s.getSelectedItem();
		if (cw == null) {
			return null;
		}
		// The flag resource name is "c" plus the lower-case code, e.g. "EUR" gives "ceur".
		currency = "c"
                + cw.getString(cw.getColumnIndex("curr")).toLowerCase();
		// getIdentifier returns 0 when no such drawable exists. getDrawable then throws, and the
		// generic cnan flag is used.
		int image = getResources().getIdentifier("sk.dorvaro.ccalc:drawable/" + currency,
				null, null);

		try {
			return getResources().getDrawable(image);
		} catch (Exception e) {
			return getResources().getDrawable(R.drawable.cnan);
		}
	}

	/**
	 * Sets the main currency's number to darkgreen color (others are balck)
	 * 
	 * @param value
	 * @param et1
	 * @param et2
	 * @param et3
	 */
	private void setMainCurrencyColor(int value, int et1, int et2, int et3) {
		((EditText) findViewById(value)).setTextColor(getResources().getColor(
				R.color.darkgreen));
		((EditText) findViewById(et1)).setTextColor(getResources().getColor(
				R.color.black));
		((EditText) findViewById(et2)).setTextColor(getResources().getColor(
				R.color.black));
		((EditText) findViewById(et3)).setTextColor(getResources().getColor(
				R.color.black));
	}

	/**
	 * Returns the ID of the currency being used as the main currency.
	 * 
	 * @return the number of changed currency
	 */
	public int getMainCurrencyID() {
		return mainCurrencyID;
	}

	public String updateValues(int valueId, int eText1, int eText2, int eText3,
                                int sCurr, int sCurr1, int sCurr2, int sCurr3, boolean fire) {
		String errors = null;

        // get the spinner for selected currencies here
        Spinner source = findViewById(sCurr);
        if (source == null) {
            return null;
        }

		// get the data for converting
		Double amount;
		// replaceAll reads the thousands separator as a regular expression, which is why a "." is
		// escaped first. Any failure to read the field ends the method here and leaves the other
		// fields unchanged.
		try {
			// get the data from value field
            String thousep = ".".equals(Prefs.getThousandsSeparator(this)) ? "\\.":Prefs.getThousandsSeparator(this);

			String temp = ((EditText) findViewById(valueId)).getText()
					.toString();
			// Thousands separators become a placeholder before the decimal separator is turned
			// into ".". This keeps a "." used for thousands from being mistaken for the decimal
			// point. Example with thousands "." and decimal ",": "1.234,5" becomes "1~1~234,5",
			// then "1~1~234.5", then "1234.5".
			temp = temp.replaceAll(thousep, "~1~");
			temp = temp.replace(Prefs.getDecimalSeparator(this), ".");
			temp = temp.replace("~1~", "");
			amount = Double.parseDouble(temp);

		} catch (Exception e) {

			return errors;
		}
		//get data from current spinner
        CursorWrapper cw = (CursorWrapper) source.getSelectedItem();
        // Without a selected source currency nothing is converted.
        if (cw != null) {
			// get shortcut and value
            String sourceCurr = cw.getString(cw.getColumnIndex("curr"));
            String temp = cw.getString(cw.getColumnIndex("ivalue"));
            // The source rate is read from "ivalue", while updateValue reads the target's "value".
            // convertCurrency receives them in that order.
            Double sourceIValue = Double.parseDouble(temp);

            //update rest of the values
            updateValue(sCurr1, sourceCurr, fire, amount, sourceIValue, eText1, 0);
            updateValue(sCurr2, sourceCurr, fire, amount, sourceIValue, eText2, 1);
            updateValue(sCurr3, sourceCurr, fire, amount, sourceIValue, eText3, 2);
		}
		return errors;
	}

	public void updateValue(int changedItem, String fromShortcut,
			boolean importantFire, Double sourceValue, Double sourceIRate,
			int e1, int order) {

		Spinner spinner = findViewById(changedItem);
		CursorWrapper cw = (CursorWrapper) spinner.getSelectedItem();
		String toShortcut = cw.getString(cw.getColumnIndex("curr"));

		// Converting to the same currency skips the rates and copies the amount. This path writes
		// Double.toString output rather than userFormatting, e.g. 1234.5 shows as "1234.5".
		if (!fromShortcut.equals(toShortcut)) {
			Double targetRate = Double.parseDouble(cw.getString(cw
					.getColumnIndex("value")));

			//force recalculation
			if (importantFire) {
				String result;

				if (singleton == null) {
                    singleton = SingletonFunctionality.getInstance(this);
                }

                result = singleton.convertCurrency(sourceValue, sourceIRate,
                        targetRate);

                result = userFormatting(this, result);

				// update inner value
				((EditText) findViewById(e1)).setText(result);

			}

		} else {	//if converting to the same currency...
			if (importantFire) {
				((EditText) findViewById(e1))
						.setText(sourceValue.toString());
			}
		}
	}

	/**
	 * Shows all conversion rates among chosen currencies in the dialog
	 * 
	 * @param v
	 */
	public void showRates(View v) {
		String errors =
        updateValues(R.id.t_value1, R.id.t_value2, R.id.t_value3,
                R.id.t_value4, R.id.spinner_curr1, R.id.spinner_curr2,
                R.id.spinner_curr3, R.id.spinner_curr4, false);
		if (errors != null) {
			String allRates = errors + '\n';

			// Display the rate between second and all
			allRates += updateValues(R.id.t_value2, R.id.t_value1,
                    R.id.t_value3, R.id.t_value4, R.id.spinner_curr2,
                    R.id.spinner_curr1, R.id.spinner_curr3,
                    R.id.spinner_curr4, false)
					+ '\n';

			// Display the rate between third and all
			allRates += updateValues(R.id.t_value3, R.id.t_value1, R.id.t_value2,
                    R.id.t_value4, R.id.spinner_curr3,
                    R.id.spinner_curr1, R.id.spinner_curr2,
                    R.id.spinner_curr4, false) + '\n';

			// Display the rate between forth and all
			allRates += updateValues(R.id.t_value4, R.id.t_value1, R.id.t_value2,
                    R.id.t_value3, R.id.spinner_curr4,
                    R.id.spinner_curr1, R.id.spinner_curr2,
                    R.id.spinner_curr3, false);

			// link to the converter's page
            allRates += "http://ccalc.example/?language=sk&sub=currency_converter";

			oclistener.setAction(OnClickListener.ACTION_NONE);
            oclistener.setFinishActivity(false);
            message(getString(R.string.all_rates), allRates, "OK",
					this);
		}
	}

	
	public void updateFlipperTexts() {
		// The twelve ordered pairs of the four spinners fill the six flipT entries two at a time.
		String flipText = getRate(s1,s2);
		flipText += " | " + getRate(s1,s3);
		flipT[0] = flipText;
		
		flipText = getRate(s1,s4);
		flipText += " | " + getRate(s2,s1);
		flipT[1] = flipText;
		
		flipText = getRate(s2,s3);
		flipText += " | " + getRate(s2,s4);
		flipT[2] = flipText;
		
		flipText = getRate(s3,s1);
		flipText += " | " + getRate(s3,s2);
		flipT[3] = flipText;
		
		flipText = getRate(s3,s4);
		flipText += " | " + getRate(s4,s1);
		flipT[4] = flipText;
		
		flipText = getRate(s4,s2);
		flipText += " | " + getRate(s4,s3);	
		flipT[5] = flipText;
	}
	
	/**
	 * Builds the text "SOURCE/TARGET = rate" for the currencies of two spinners.
	 * 
	 * @param s1 spinner with the source currency
	 * @param s2 spinner with the target currency
	 * @return the formatted rate
	 */
	private String getRate(Spinner s1, Spinner s2) {
		String result;
		String currS;
		String currT;
		
		try {
			CursorWrapper sourceCw = (CursorWrapper) s1.getSelectedItem();
            // Indices follow the projection order of every spinner query: 1 is "curr", 3 is
            // "value", 4 is "ivalue". saveFavorites, onPause and setSpinners rely on the same
            // order, so every query that feeds the spinners must keep it.
            currS = sourceCw.getString(1);
            Double rateS = Double.valueOf(sourceCw.getString(4));
            CursorWrapper targetCw = (CursorWrapper) s2.getSelectedItem();
            currT = targetCw.getString(1);
            Double rateT = Double.valueOf(targetCw.getString(3));
            singleton = SingletonFunctionality.getInstance(this);
            // Identical codes use rate 1 on both sides, so the pair always reads 1 whatever rates
            // are stored.
            if (currS.equals(currT)) {
            	result = singleton.convertCurrency(Double.valueOf(1), Double.valueOf(1), Double.valueOf(1));
			} else {
				result = singleton.convertCurrency(Double.valueOf(1), rateS, rateT);
			}
			result = currS + "/" + currT + " = " + userFormatting(this, result);

		} catch (Exception e) {
			// Any failure, such as an empty spinner or a rate that does not parse, shows the
			// more_decimal text instead of a rate.
			result = getString(R.string.more_decimal);
		}
		
		return result;
	}


    /**
     * UPDATE VALUES OF INPUT BOXES (rewrite, not recalculate)
     * 
     * @param v ID of the source EditText
     */
    public void updateEditTexts(View v) {

        // Field and spinner ids are passed in matching order: the source first, then the others.
        // This gives each target field the currency of its own spinner.
        switch (v.getId()) {
            case R.id.b_convert1:
            case R.id.t_value1:
                mainCurrencyID = CURR_GR1;
                setMainCurrencyColor(R.id.t_value1, R.id.t_value2,
                        R.id.t_value3, R.id.t_value4);
                findViewById(R.id.t_value1).requestFocus();

                // update values
                updateValues(R.id.t_value1, R.id.t_value2, R.id.t_value3,
                        R.id.t_value4, R.id.spinner_curr1,
                        R.id.spinner_curr2, R.id.spinner_curr3,
                        R.id.spinner_curr4, true);

                break;
            case R.id.b_convert2:
            case R.id.t_value2:
                mainCurrencyID = CURR_GR2;
                setMainCurrencyColor(R.id.t_value2, R.id.t_value1,
                        R.id.t_value3, R.id.t_value4);
                findViewById(R.id.t_value2).requestFocus();

                // update values
                updateValues(R.id.t_value2, R.id.t_value1, R.id.t_value3,
                        R.id.t_value4, R.id.spinner_curr2,
                        R.id.spinner_curr1, R.id.spinner_curr3,
                        R.id.spinner_curr4, true);

                break;
            case R.id.b_convert3:
            case R.id.t_value3:
                mainCurrencyID = CURR_GR3;
                setMainCurrencyColor(R.id.t_value3, R.id.t_value1,
                        R.id.t_value2, R.id.t_value4);
                findViewById(R.id.t_value3).requestFocus();

                // update values
                updateValues(R.id.t_value3, R.id.t_value1, R.id.t_value2,
                        R.id.t_value4, R.id.spinner_curr3,
                        R.id.spinner_curr1, R.id.spinner_curr2,
                        R.id.spinner_curr4, true);

                break;
            case R.id.b_convert4:
            case R.id.t_value4:
                mainCurrencyID = CURR_GR4;
                setMainCurrencyColor(R.id.t_value4, R.id.t_value1,
                        R.id.t_value2, R.id.t_value3);
                findViewById(R.id.t_value4).requestFocus();

                // update values
                updateValues(R.id.t_value4, R.id.t_value1, R.id.t_value2,
                        R.id.t_value3, R.id.spinner_curr4,
                        R.id.spinner_curr1, R.id.spinner_curr2,
                        R.id.spinner_curr3, true);

                break;
            default:
                Toast.makeText(MainActivity.this, getString(R.string.unexpected),
                        1000).show();
        }

    }

    @Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		try {
			// Stores the selected codes that onCreate reads back on a fresh start. If any spinner
			// is empty, the exception skips the commit and nothing is saved.
			editor.putString("CURR1",
					((CursorWrapper) s1.getSelectedItem()).getString(1));
			editor.putString("CURR2",
					((CursorWrapper) s2.getSelectedItem()).getString(1));
			editor.putString("CURR3",
					((CursorWrapper) s3.getSelectedItem()).getString(1));
			editor.putString("CURR4",
					((CursorWrapper) s4.getSelectedItem()).getString(1));
			editor.commit();
		} catch (Exception e) {

		}
		
		try {
			// The catch covers the null listener when the flipper was never set up.
			flipAnimListener.stopAnim();
		} catch (Exception e) {
		}
		try {
			// Stops the pending own-ad repeat, which onStart schedules again.
			handler.removeCallbacks(mUpdateADTask);
		} catch (Exception e) {
            Log.e(MainActivity.class.getSimpleName(),
                    "Error during removing callbacks!", e);
        }
	}

	private void formatLastUpdate() {
		// Runs off the main thread, and its results reach the UI only through the handler.
		new Thread() {
	        @Override
	        public void run() {

	        	// Without rows, lastUpdate stays at the current time, which gives zero days.
	        	Date lastUpdate = new Date();

                // Sorted by "modified" descending, so the first row is the newest update.
                // "modified" holds epoch milliseconds as text.
                Cursor cur = getContentResolver().query(
                        ProviderMetaData.CONTENT_URI,
                        new String[] {
                                "_id",
                                "curr",
                                "name",
                                "value",
                                "ivalue",
                                "custom",
                                "active",
                                "modified" },
                        "active = ?",
                        new String[] { "1" },
                        "modified DESC");

                // A null cursor sends no message, so the title date is never set.
                if (cur != null) {
                    if (cur.getCount() != 0) {
                        cur.moveToFirst();
                        lastUpdate = new Date(Long.parseLong(cur.getString(cur
                                .getColumnIndex("modified"))));
                    }
                    cur.close();
    	        	// transform into string
                    SimpleDateFormat sdf = new SimpleDateFormat();
                    // date is written here on the worker thread and read by the handler after the
                    // message arrives.
                    date = sdf.format(lastUpdate);

                    Message msg = Message.obtain();
                    if (Prefs.isUpdateCheckerAllowed(MainActivity.this)) {
                        // check number of days since the update
                        long now = new Date().getTime();
                        long lUpdate = lastUpdate.getTime();
                        // Long division by ONE_DAY (86,400,000 ms) already truncates. For example,
                        // 36 hours (129,600,000 ms) gives 1 day.
                        daysSinceUpdate = (int) Math.floor((now - lUpdate)
                                / ONE_DAY);
                        Log.d("dates", "now: " + now
                                + ", lUpdate:" + lUpdate + " {" + date
                                + "}, daysSinceUpdate: " + daysSinceUpdate);
                        // Reaching the day limit from Prefs asks for an update; otherwise only the
                        // date is shown.
                        if (daysSinceUpdate >=
                                Prefs.getDaysWithoutUpdate(MainActivity.this)) {
                            msg.arg1 = MSG_UPDATE_RECOMMENDED;
                        } else {
                            msg.arg1 = MSG_DATE_CONVERTED;
                        }
                    } else {
                        msg.arg1 = MSG_DATE_CONVERTED;
                    }
                    handler.sendMessageDelayed(msg, 50);
                }
			}


		}.start();
	}
	
	/**
	 * Shows dialog with info that update is recommended. <br>
	 * Whichever button the user chooses, the dialog is not shown again.
	 */
	private void showUpdateRecommendedDialog() {
		// daysSinceUpdate is the value computed by the worker in formatLastUpdate.
		String message = getResources().getString(R.string.update_notif, daysSinceUpdate);
		AlertDialog.Builder updateDialog =
                new AlertDialog.Builder(this).setTitle(R.string.update_period)
						.setMessage(message).setPositiveButton(
								R.string.update,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										askUpdate = false;
										// start the update
										Intent intent = new Intent(
										"sk.dorvaro.ccalc.intent.action.UPDATE");
										startActivity(intent);
										dialog.dismiss();
									}
								}).setNegativeButton(
								R.string.no_thanks,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										askUpdate = false;
										dialog.dismiss();
									}
								}).setCancelable(true);
		updateDialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
 

    /**
     * VIBRATES from notification manager.
     */
	private void vibrate() {
		if (Prefs.isVibrationAllowed(this)) {
            final NotificationManager nm = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting the same notification id again replaces the previous one. Its vibrate
			// pattern {10, 50} waits 10 ms, then vibrates for 50 ms.
			nm.notify(R.string.app_name, notif);
		}
	}
	
	/**
	 * Shows dialog with info how to activate calculator<br>
	 * User chooses if starts intent or not.
	 * Shows dialog only in case the calculator has not been enabled so far.
	 */
	private void showCalc() {
		
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		boolean alreadyChecked = sp.getBoolean("calc.on", false);

		// Once calc.on is set, later clicks go straight to the calculator. The layout chosen from
		// calc.on only changes at the next onCreate.
		if (alreadyChecked == true) {
		
			startCalc();
		
		} else {

			new AlertDialog.Builder(MainActivity.this).setTitle(R.string.warning)
				.setMessage(R.string.calc_message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						//check it now in shared preferences (permanently allow calculator)
						SharedPreferences sp = getSharedPreferences(
                                PREFS_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("calc.on", true);
						editor.commit();
						
						startCalc();
					}
				
			}).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	/**
	 * Starts intent with calculator in other "screen"
	 */
	private void startCalc() {
		
		// The focused field's text travels as the "value" extra, and the result comes back in
		// onActivityResult.
		Intent intent = new Intent(this, CalculatorActivity.class);
		// provide value from input box to calculator intent -
        // calculator: use value stuff
		intent.putExtra("value",
                ((EditText) findViewById(numKeyListener.getFocusedEditText()))
                .getText().toString());
		// Start a activity asking for result by launching Calculator
        // intent with startActivityForResult(). The return intent will be
        // received on the onActivityResult() callback method below
		startActivityForResult(intent, GET_CODE);
	}
	
	/**
	 * After calculator returns (with this or with another intent) - "pull" action
	 * proceeds here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GET_CODE) {
			// The calculator returns its result as the intent action string, and an empty action
			// is ignored.
			if (resultCode == RESULT_OK && data.getAction().length() > 0) {
                // update value in input box
                ((EditText) findViewById(numKeyListener.getFocusedEditText()))
                        .setText(data.getAction());
                // set cursor to end of the line
                ((EditText) findViewById(numKeyListener.getFocusedEditText()))
                        .setSelection(data.getAction().length());
                
                // convert the new value into the other currencies
                updateEditTexts((EditText) findViewById(numKeyListener
						.getFocusedEditText()));
			}
		}
	}
	
	
	/**
	 * Initializes the CrashReporterTool
	 */
	private void initCrashReporter()
	{	
		ErrorReporter reporter = ErrorReporter.getInstance();
		reporter.install(this);

		if(reporter.hasStackTraces())
		{
			// OK sends the stored log and Cancel deletes it. Dismissing the dialog any other way
			// keeps the files for the next start.
			new AlertDialog.Builder(this).setTitle("Send Error Log?").setMessage(
            		"A previous crash was reported. " +
                    "Would you like to send the developer the error "
                            + "log to fix this issue in the future?")
					.setPositiveButton("OK",
							new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            reporter.sendStoredReports(
                                    MainActivity.this);
                        }
                    }).setNegativeButton("Cancel",
							new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            reporter.deleteStackTraces();
                            dialog.dismiss();
                        }
                    }).show();

		}
	}

    /**
     * Processes received String according to user's preferences
     * (number of decimals, symbols).
     * 
     * @param received
     *            The "clear" number that needs to be processed
     * @return processed number
     */
    public static String userFormatting(Context context, String received) {

        return generatePattern(context, received);
    }

	/*
	 * INNER CLASSES AND INTERFACES
	 */

	/**
	 * Opens the link of the shown own ad
	 */
	private class AdOnclickListener implements View.OnClickListener {

        @Override
		public void onClick(View v) {
            try {
                startActivity(adIntent);
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, R.string.market_missing_use_alternative,
                        Toast.LENGTH_SHORT).show();
            }
        }

	}
	
	/** Custom AD showing, repeated every 30 seconds */
	private void showOwnAd() {
		
		if(findViewById(R.id.ad) != null) {
		 
			Random rand = new Random();
			// banners and bannersUrl are indexed with the same value, so bannersUrl needs at least
			// as many entries as banners.
			int random = rand.nextInt(Advertisements.banners.length);
	
			((ImageView) findViewById(R.id.mobclix)).setImageResource(
                    Advertisements.banners[random]);  
			findViewById(R.id.mobclix).setOnClickListener(adlistener);
			adIntent.setData(Uri.parse(getString(Advertisements.bannersUrl[random])));		
			// Reschedules itself through mUpdateADTask every 30 seconds while the ad area exists.
			handler.postDelayed(mUpdateADTask, 30000);
		}
	}

    /**
     * Generates decimal separators and thousand separators to our converted
     * value.
     * 
     * @param context
     *            Context given by calling activity
     * @param input
     *            The input text value obtained from our converter
     * @return The correctly formatted text value for given user preferences
     */
	public static String generatePattern(Context context, String input) {

		// An empty string is returned unchanged.
		if (!"".equals(input)) {
			boolean minus = false;

            // if the number is negative make it positive but continue with
            // all pattern formatting (and add - on position 0 at the end)
            if (input.startsWith("-")) {
                // The sign is removed so the grouping loop sees digits only, and it is put back in
                // front at the end.
                minus = true;
                input = input.substring(minus ? 1 : 0);
                minus = true;
            }

            // Get decimalSeparatos and splits the number into 2 parts
            String[] value = input.split("\\.");
            // also get everything that is needed for reconstruction
            String decSep = Prefs.getDecimalSeparator(context);
            String thoSep = Prefs.getThousandsSeparator(context);
            String part1 = "";
            String part2 = "";

            // E = Store the length of (E+...) (if input has "E")
            int ELength = 0;
            // ELength counts the exponent suffix of scientific notation from the "E" on, e.g. 3
            // for "1.5E-7".
            if (input.contains("E")) {
                ELength = input.substring(input.indexOf('E'), input.length()).length();
                value[1] = value[1].substring(0, value[1].indexOf('E'));
            }

            // First: Format part1 like 1,000,000.30
            int thousandPointer = 0;
            // Walks the integer digits right to left and puts the separator in front of every
            // third digit. With ",", "1234567" gives "1,234,567", while "123" gives ",123", which
            // the next step trims.
            for (int i = value[0].length(); i > 0; i--) {
                if (thousandPointer == 2) {
                    part1 = thoSep + value[0].substring(i - 1, i) + part1;
                    thousandPointer = 0;
                } else {
                    part1 = value[0].substring(i - 1, i) + part1;
                    thousandPointer++;
                }
            }
            // Removes the separator the loop leaves in front when the digit count is a multiple of
            // three. Only one character is cut, so this holds for single-character separators. An
            // empty separator skips the step.
            if (!thoSep.equals("") && part1.startsWith(thoSep)) {
                part1 = part1.substring(1, part1.length());
            }

            // Second: Format part2 length according to user specified decimals
            if (value.length > 1) {
                int length = Prefs.getDecimal(context);
                // A fraction shorter than the chosen decimal count is padded with zeros, e.g.
                // "2.5" with 4 decimals becomes "2.5000". A longer one is cut, not rounded, e.g.
                // "2.56789" with 2 decimals gives "2.56".
                if (length >= value[1].length()) {
                    part2 = value[1];
                    for (int i = part2.length(); i < length - ELength; i++) {
                        part2 = part2 + "0";
                    }
                } else {
                    part2 = value[1].substring(0, length);
                }
                if (ELength > 0) {
                    part2 = part2
                            + input.substring(input.indexOf('E'), input.length());
                }
            }

            // minus again
            if (minus) {
                part1 = "-" + part1;
            }

			// The decimal separator is always appended, so an input without a fraction, such as
			// "42", comes back as "42" followed by the separator.
			return part1 + decSep + part2;
		}

		return input;
	}
	
}
