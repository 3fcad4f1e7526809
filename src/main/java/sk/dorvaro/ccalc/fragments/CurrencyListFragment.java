/*
 * Shows currencies in a list with a non-selectable header, reports the code of a tapped row to the
 * hosting activity, and keeps the filter text and checked position. onCurrenciesLoaded replaces
 * the adapter with either the alternate list or the main list merged with stored currencies. It
 * then reapplies the last filter text, so a filter set before the data arrives still takes effect.
 * The activity must implement OnCurrencySelectedListener and is held from attach to detach.
 * onViewCreated creates the header that onStart fills in, and the event bus registration lasts
 * from onStart until onStop.
 */
package sk.dorvaro.ccalc.fragments;

import core.CurrencyDataSource;
import core.EventBusHolder;
import core.CurrencyPrefs;

import model.Currency;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import adapters.CurrencyAdapter;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalc.db.DB;

public class CurrencyListFragment extends ListFragment implements CurrencyDataSource.Listener {

    /**
     * One shared empty callback keeps listener non-null, so clicks after detach are simply
     * ignored.
     */
    private static OnCurrencySelectedListener noOpListener = new OnCurrencySelectedListener() {
        @Override
        public void onCurrencySelected(String code) {
        }
    };

    private OnCurrencySelectedListener listener = noOpListener;
    private int checkedPosition = ListView.INVALID_POSITION;
    private CharSequence filterText = "";
    private boolean useAlternateList;
    CurrencyAdapter adapter;
    TextView headerText;

    /**
     * INVALID_POSITION unchecks the previously checked row, and any other position is checked.
     * Either way the position is remembered for saving state.
     */
    private void checkPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(checkedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        checkedPosition = position;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Reads the code from the row's own view, so the header's shift of list positions doesn't
        // matter. Rows without a currencyCode view are ignored.
        TextView tv = v.findViewById(R.id.currencyCode);
        if (tv != null) {
            String code = tv.getText().toString();
            listener.onCurrencySelected(code);
        }
    }

    @Override
    public void onCurrenciesLoaded(CurrencyDataSource.Result result) {
        // useAlternateList is read only here, so setUseAlternateList affects the next load, not
        // the list already shown.
        List<Currency> currencies = useAlternateList ? result.getAlternateCurrencies() : withStored(result.getCurrencies());
        CurrencyAdapter currencyAdapter =
                new CurrencyAdapter(getActivity(), R.layout.list_item, currencies);
        currencyAdapter.getFilter().filter(filterText);
        setListAdapter(currencyAdapter);
        adapter = currencyAdapter;
    }

    // The currencies added on the detail screen (db.DB) that the rates lack follow the rates' ones.
    private List<Currency> withStored(List<Currency> currencies) {
        // The copy leaves the source list unchanged. A stored currency is appended only when
        // codes.add reports a new code, which also drops duplicates among the stored ones. For
        // example, rates [A, B] and stored [B, C] give [A, B, C], with B taken from the rates.
        List<Currency> all = new ArrayList<>(currencies);
        Set<String> codes = new HashSet<>();
        for (Currency currency : currencies) {
            codes.add(currency.getCode());
        }
        for (sk.dorvaro.ccalc.objects.Currency stored : DB.getCurrencies(getActivity(), false, false)) {
            if (codes.add(stored.getCode())) {
                all.add(new Currency.CurrencyBuilder().code(stored.getCode()).name(stored.getName())
                        .rate(stored.getRate()).build());
            }
        }
        return all;
    }

    /**
     * Kept in filterText so the next adapter receives it; it is applied now only if an adapter
     * already exists.
     */
    public void applyFilter(CharSequence text) {
        filterText = text;
        if (adapter != null) {
            adapter.getFilter().filter(text);
        }
    }

    /**
     * Uses the list view, so call it only after the fragment's view has been created.
     */
    public void setSingleChoice(boolean singleChoice) {
        getListView().setChoiceMode(
                singleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    public void setUseAlternateList(boolean useAlternateList) {
        this.useAlternateList = useAlternateList;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time when the host can't receive selections.
        if (!(activity instanceof OnCurrencySelectedListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        listener = (OnCurrencySelectedListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = noOpListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a row is checked; onViewCreated restores it under the same key.
        if (checkedPosition != ListView.INVALID_POSITION) {
            outState.putInt("activated_position", checkedPosition);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // headerText is assigned in onViewCreated, which runs before onStart.
        headerText.setText(getString(R.string.header_text, CurrencyPrefs.getHeaderInfo(true)));
        // Paired with the unregister in onStop, so events arrive only while the fragment is
        // started.
        EventBusHolder.getInstance().getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHolder.getInstance().getBus().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
            checkPosition(savedInstanceState.getInt("activated_position"));
        }

        getListView().setTextFilterEnabled(true);
        getListView().setCacheColorHint(Color.TRANSPARENT);

        View header = getLayoutInflater().inflate(R.layout.list_header, null);
        // Added as not selectable, so the header row can't be clicked or checked.
        getListView().addHeaderView(header, null, false);
        getListView().setHeaderDividersEnabled(false);

        headerText = header.findViewById(R.id.headerText);

        int dividerHeight =
                getResources()
                        .getDimensionPixelSize(R.dimen.currency_list_divider_height);
        getListView().setDividerHeight(dividerHeight);
    }

    public interface OnCurrencySelectedListener {
        void onCurrencySelected(String code);
    }

}
