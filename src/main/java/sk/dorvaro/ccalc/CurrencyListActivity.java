/*
 * Shows the currency list fragment with a search bar that filters it, and routes each selection
 * either back to the caller or to a detail view. When the "EXTRA_ONLY_SELECT" extra is true,
 * picking a currency returns it as an activity result and finishes. Otherwise a pick opens the
 * details, either by swapping the detail fragment in place or by starting CurrencyDetailActivity.
 * Which of the two happens depends on isTwoPane, which only onDataLoaded sets, so picks made
 * before that callback always take the single-pane path. The activity registers itself on the
 * event bus in onCreate and unregisters in onDestroy.
 */
package sk.dorvaro.ccalc;

import core.CurrencyDataSource;
import core.EventBusHolder;

import model.Currency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.zenrolio.foundation.android.ActivityStartTracker;
import com.zenrolio.foundation.android.ApplicationDelegateBase;

import java.util.List;

import analytics.AnalyticsEvent;

import utils.ThemeProvider;

import sk.dorvaro.ccalc.fragments.CurrencyDetailFragment;
import sk.dorvaro.ccalc.fragments.CurrencyListFragment;

/**
 * An activity showing the list of currencies. In two-pane layouts it also
 * shows the details of the selected currency next to the list.
 */
public class CurrencyListActivity extends BaseActivity
        implements CurrencyListFragment.OnCurrencySelectedListener, CurrencyDataSource.CurrencyDataListener {

    // State
    private boolean isTwoPane;
    /**
     * Read once in onCreate and never changed. When true, the search button is hidden, the detail
     * container is hidden, and a selection ends the activity with a result. isTwoPane, above,
     * stays false until onDataLoaded finds the detail container.
     */
    private boolean selectOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeProvider.getCurrentTheme().themeResId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_list);

        // A missing extra means the normal browse mode.
        selectOnly = getIntent().getBooleanExtra("EXTRA_ONLY_SELECT", false);

        // The list fragment is declared in the layout and looked up by id, so it exists once
        // setContentView has run.
        CurrencyListFragment currencyList =
                (CurrencyListFragment) getSupportFragmentManager().findFragmentById(R.id.currency_list);
        currencyList.setUseAlternateList(selectOnly);

        // Paired with the unregister in onDestroy, so the registration lasts for this activity's
        // whole lifetime.
        EventBusHolder.get().getBus().register(this);

        finishSetup();

        setupViews();
    }

    private void setupViews() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        CurrencyListFragment currencyList =
                (CurrencyListFragment) getSupportFragmentManager().findFragmentById(R.id.currency_list);

        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setText(selectOnly ? R.string.title_select_source : R.string.title_add_currency);
        Group layoutSearch = findViewById(R.id.layout_search);
        Group layoutSearchTitle = findViewById(R.id.layout_search_title);
        EditText editSearch = findViewById(R.id.edit_search);
        ImageView buttonSearch = findViewById(R.id.button_search);
        // Computed once and reused by toggleSearch to restore the search button when the search
        // bar closes, so in select-only mode closing the search never reveals the button.
        int searchVisibility = selectOnly ? View.GONE : View.VISIBLE;
        buttonSearch.setVisibility(searchVisibility);
        // Despite its id, this button opens the add-currency detail screen; the search bar itself
        // is opened by button_open_search below.
        buttonSearch.setOnClickListener(this::onSearchClicked);
        // The back button receives the same views and searchVisibility that toggleSearch needs;
        // runSearchToggle takes exactly these arguments and forwards them to it.
        findViewById(R.id.button_back)
                .setOnClickListener(new ToggleSearchListener(
                        this, layoutSearch, editSearch, layoutSearchTitle, buttonSearch, searchVisibility, imm));
        // Clearing the Editable fires the text watcher below with empty text, which resets the
        // list filter.
        findViewById(R.id.button_close).setOnClickListener(v -> clearText(editSearch, v));
        findViewById(R.id.button_open_search)
                .setOnClickListener(v ->
                        openSearch(buttonSearch, layoutSearch, layoutSearchTitle, editSearch, imm, v));
        // The filter is applied on every change, in onTextChanged; the other two callbacks are
        // intentionally empty.
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (currencyList != null) {
                    currencyList.applyFilter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHolder.get().getBus().unregister(this);
    }

    private void onSearchClicked(View view) {
        openAddCurrency();
    }

    /**
     * A static entry point that lets code outside the class reach the private toggleSearch with
     * the views captured in setupViews.
     */
    public static void runSearchToggle(CurrencyListActivity activity, Group layoutSearch, EditText editSearch,
            Group layoutSearchTitle, ImageView buttonSearch, int searchVisibility,
            InputMethodManager imm, View v) {
        activity.toggleSearch(layoutSearch, editSearch, layoutSearchTitle, buttonSearch, searchVisibility, imm, v);
    }

    /**
     * Makes back a two-step action: if the search bar is open, the first press clears the query
     * (which also resets the filter through the watcher), restores the title and button, and hides
     * the keyboard; a press with search closed finishes the activity.
     */
    private void toggleSearch(Group layoutSearch, EditText editSearch, Group layoutSearchTitle, ImageView buttonSearch,
            int searchVisibility, InputMethodManager imm, View v) {
        if (layoutSearch.getVisibility() == View.VISIBLE) {
            editSearch.getText().clear();
            layoutSearch.setVisibility(View.GONE);
            layoutSearchTitle.setVisibility(View.VISIBLE);
            buttonSearch.setVisibility(searchVisibility);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
        } else {
            finish();
        }
    }

    private static void clearText(EditText editSearch, View v) {
        editSearch.getText().clear();
    }

    /**
     * Hides the search button and swaps the title group for the search group. Focus and keyboard
     * are posted so they run on a later pass of the UI thread, after the visibility change has
     * been applied.
     */
    private static void openSearch(ImageView buttonSearch, Group layoutSearch, Group layoutSearchTitle,
            EditText editSearch, InputMethodManager imm, View v) {
        buttonSearch.setVisibility(View.GONE);
        layoutSearch.setVisibility(View.VISIBLE);
        layoutSearchTitle.setVisibility(View.GONE);
        editSearch.post(() -> focusAndShowKeyboard(editSearch, imm));
    }

    private static void focusAndShowKeyboard(EditText editSearch, InputMethodManager imm) {
        editSearch.requestFocus();
        imm.showSoftInput(editSearch, 0);
    }

    /**
     * Logs an analytics event, then opens an empty detail view. In two-pane mode the fragment
     * receives a Bundle with no "item_id". In single-pane mode the intent carries no extra, so
     * CurrencyDetailActivity passes a null "item_id" on to its fragment.
     */
    private void openAddCurrency() {
        ApplicationDelegateBase.getAnalyticsTracker().track(new AnalyticsEvent("CurrencyListAddOpen"));
        if (isTwoPane) {
            Bundle arguments = new Bundle();
            CurrencyDetailFragment fragment = new CurrencyDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commit();
        } else {
            Intent intent = new Intent(this, CurrencyDetailActivity.class);
            ActivityStartTracker.getInstance().notifyActivityStarting();
            startActivity(intent);
            // The new screen slides in from the bottom while this one fades out; the same pair is
            // used in onCurrencySelected.
            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
        }
    }

    /**
     * Two-pane mode is detected from the layout: only a layout with item_detail_container turns it
     * on, and once set it is never cleared. In select-only mode the container is hidden and no
     * detail fragment is loaded.
     */
    @Override
    public void onDataLoaded(CurrencyDataSource.CurrencyDataResult currencies) {
        View detailContainer = findViewById(R.id.item_detail_container);
        if (detailContainer != null) {
            // The detail container is only present in two-pane layouts.
            isTwoPane = true;

            if (selectOnly) {
                detailContainer.setVisibility(View.GONE);
            }

            // In two-pane mode, allow the currency list fragment to highlight the selected item.
            CurrencyListFragment currencyList =
                    (CurrencyListFragment) getSupportFragmentManager().findFragmentById(R.id.currency_list);
            // Single choice lets the list keep the picked row highlighted beside the detail pane.
            currencyList.setSingleChoice(true);
        }

        if (isTwoPane && !selectOnly) {
            final List<Currency> currencyList = currencies.getCurrencies();
            // The first currency is shown by default; for example, with a list starting [EUR,
            // USD], the pane opens on EUR's code. An empty list leaves the pane untouched.
            if (!currencyList.isEmpty()) {
                Bundle arguments = new Bundle();
                arguments.putString("item_id", currencyList.get(0).getCode());
                CurrencyDetailFragment fragment = new CurrencyDetailFragment();
                fragment.setArguments(arguments);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.item_detail_container, fragment)
                        .commit();
            }
        }
    }

    /** Shows the list again: the last currency data comes again from the bus, with the stored currencies. */
    public void refreshList() {
        EventBusHolder.get().getBus().register(getSupportFragmentManager().findFragmentById(R.id.currency_list));
    }

    /**
     * Callback method from {@link CurrencyListFragment.OnCurrencySelectedListener}
     * indicating that the currency with the given code was selected.
     */
    @Override
    public void onCurrencySelected(String code) {
        // The button id from the launching intent is echoed back (-1 when absent), so the caller
        // can match the result to the control that asked. The chosen code travels in
        // "EXTRA_CURRENCY_SELECTED".
        if (selectOnly) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_CURRENCY_BUTTON_ID",
                    getIntent().getIntExtra("EXTRA_CURRENCY_BUTTON_ID", -1));
            intent.putExtra("EXTRA_CURRENCY_SELECTED", code);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // Replacing rather than adding keeps only one detail fragment in the container as the
            // selection changes.
            if (isTwoPane) {
                Bundle arguments = new Bundle();
                arguments.putString("item_id", code);
                CurrencyDetailFragment fragment = new CurrencyDetailFragment();
                fragment.setArguments(arguments);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.item_detail_container, fragment)
                        .commit();
            } else {
                // In single-pane mode, simply start the detail activity
                // for the selected currency.
                Intent detailIntent = new Intent(this, CurrencyDetailActivity.class);
                detailIntent.putExtra("item_id", code);
                ActivityStartTracker.getInstance().notifyActivityStarting();
                startActivity(detailIntent);
                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
            }
        }
    }
}
