package core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import model.Currency;

/** The currencies and rates the app has, and the listeners that receive them on the event bus. */
public final class CurrencyDataSource {

    private CurrencyDataSource() {}

    /** The currency lists of one load. */
    public interface Result {
        List<Currency> getCurrencies();

        List<Currency> getAlternateCurrencies();
    }

    public interface Listener {
        void onCurrenciesLoaded(Result result);
    }

    public interface CurrencyDataListener {
        void onDataLoaded(CurrencyDataResult result);
    }

    /**
     * The rates of one load, in the providers' order (base first), with the date they were
     * updated. The alternate list holds the same currencies by code.
     */
    public static class CurrencyDataResult implements Result {

        private final List<Currency> currencies;
        private final List<Currency> alternateCurrencies;
        private final Date updateDate;

        public CurrencyDataResult(List<Currency> currencies, Date updateDate) {
            this.currencies = Collections.unmodifiableList(new ArrayList<>(currencies));
            List<Currency> byCode = new ArrayList<>(currencies);
            byCode.sort(Comparator.comparing(Currency::getCode));
            this.alternateCurrencies = Collections.unmodifiableList(byCode);
            this.updateDate = updateDate;
        }

        @Override
        public List<Currency> getCurrencies() { return currencies; }

        public List<Currency> getCurrencyList() { return currencies; }

        @Override
        public List<Currency> getAlternateCurrencies() { return alternateCurrencies; }

        /** The currency with this code, or null. */
        public Currency getCurrency(String code) {
            for (Currency currency : currencies) {
                if (currency.getCode().equals(code)) {
                    return currency;
                }
            }
            return null;
        }

        public Date getUpdateDate() { return updateDate; }
    }
}
