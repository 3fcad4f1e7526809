package history;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** Receives a loaded rate history on the main thread (empty when it could not be loaded). */
public interface HistoryCallback {
    void onHistoryLoaded(List<Entry> entries);
}
