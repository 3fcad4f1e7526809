package sk.dorvaro.ccalc;

import utils.ThemeProvider;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import sk.dorvaro.ccalc.fragments.CurrencyDetailFragment;

/**
 * An activity showing the details of a single currency.
 */
public class CurrencyDetailActivity extends BaseActivity {

    private void onCloseClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, otherwise the inflated
        // layout keeps the default theme.
        setTheme(ThemeProvider.getCurrentTheme().themeResId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_detail);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.button_back).setOnClickListener(this::onCloseClicked);

        // savedInstanceState is non-null when the fragment was already added before
        // (e.g. after a configuration change); it is then restored automatically.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // Passed through as is. It is null when the activity was started without "item_id", as
            // the add-currency path does.
            arguments.putString("item_id",
                    getIntent().getStringExtra("item_id"));
            CurrencyDetailFragment fragment = new CurrencyDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.item_detail_container, fragment)
                    .commit();
        }
        finishSetup();
    }
}
