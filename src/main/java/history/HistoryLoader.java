package history;

/** Loads the daily rates of target for one source over the last days. */
public interface HistoryLoader {
    void load(String source, String target, int days, HistoryCallback callback);
}
