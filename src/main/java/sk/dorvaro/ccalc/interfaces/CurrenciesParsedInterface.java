package sk.dorvaro.ccalc.interfaces;

import sk.dorvaro.ccalc.objects.UpdateReport;

/**
 * Defines a set of methods which must be implemented by a currency
 * consumer in order to be notified when currency parsing finishes
 * (either successfully or unsuccessfully).
 */
public interface CurrenciesParsedInterface {

    /**
     * Called after currencies have been parsed.
     */
    void onUpdateReport(UpdateReport report);

    /**
     * Called if parsing of currencies fails.
     */
    void onParseError(int reason, String message);
}
