package history;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

/** The history of the swapped pair: each day's rate inverted. */
public final class ChartDataMapper {

    private ChartDataMapper() {}

    public static List<Entry> map(List<Entry> entries) {
        List<Entry> inverse = new ArrayList<>(entries.size());
        for (Entry entry : entries) {
            inverse.add(new Entry(entry.getX(), 1f / entry.getY()));
        }
        return inverse;
    }
}
