package sk.dorvaro.ccalc.objects;

import java.util.List;

/**
 * Outcome of one rate update: the currencies whose rates changed and the report lines for the
 * user. Either list may be null; the currencies a source offered that are not stored are not kept.
 */
public class UpdateReport {

    private final List<Currency> changes;
    private final List<String> errors;

    public UpdateReport(List<Currency> changes, List<Currency> extraCurrencies, List<String> errors) {
        this.changes = changes;
        this.errors = errors;
    }

    public List<Currency> getChanges() {
        return changes;
    }

    public List<String> getErrors() {
        return errors;
    }
}
