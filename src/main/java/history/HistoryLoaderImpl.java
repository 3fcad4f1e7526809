/*
 * Fetches and parses the pair's history on one shared background thread and delivers the result on
 * the main thread. load() queues read() on the static single-thread executor, so requests run one
 * after another in the order they came. Any IO, parse or runtime failure becomes an empty list,
 * and in either case the callback is posted through mainHandler.
 */
package history;

import android.os.Handler;
import android.os.Looper;

import com.github.mikephil.charting.data.Entry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import sk.dorvaro.ccalc.helper.Constants;

/**
 * Reads the pair's history feed (Constants.HISTORY_URL_TEMPLATE: a CSV table with a header row
 * naming the Date (yyyy-MM-dd) and Close columns, one row a day) off the main thread. The days
 * within the interval, oldest first, go to the callback as x = days since the epoch (UTC),
 * y = the day's closing rate; a failed load gives an empty list.
 */
public class HistoryLoaderImpl implements HistoryLoader {

    /**
     * Static, so all instances share one worker thread and their loads never overlap.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void load(String source, String target, int days, HistoryCallback callback) {
        executor.execute(() -> {
            List<Entry> entries;
            try {
                entries = read(source + target, days);
            } catch (IOException | ParseException | RuntimeException e) {
                entries = Collections.emptyList();
            }
            // A final copy for the lambda, since entries is assigned in two branches.
            List<Entry> loaded = entries;
            mainHandler.post(() -> callback.onHistoryLoaded(loaded));
        });
    }

    private static List<Entry> read(String pair, int days) throws IOException, ParseException {
        HttpURLConnection connection =
                (HttpURLConnection) new URL(Constants.HISTORY_URL_TEMPLATE.replace("XXX", pair)).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Days since the epoch in UTC, counting today: with days = 7 and today being day 19000,
        // firstDay is 18994, so the range is days 18994 to 19000.
        long firstDay = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()) - days + 1;
        List<Entry> entries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            // A missing header line makes readLine() return null and the split throw
            // NullPointerException, which load() catches as a RuntimeException; if Date or Close
            // is absent, indexOf gives -1 and indexing the cells throws.
            List<String> header = Arrays.asList(reader.readLine().split(","));
            int dateColumn = header.indexOf("Date");
            int closeColumn = header.indexOf("Close");
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] cells = line.split(",");
                // Dates parse at UTC midnight, so the division gives a whole day number on the
                // same scale as firstDay; 1970-01-02 gives day 1.
                long day = TimeUnit.MILLISECONDS.toDays(dateFormat.parse(cells[dateColumn]).getTime());
                if (day >= firstDay) {
                    entries.add(new Entry(day, Float.parseFloat(cells[closeColumn])));
                }
            }
        } finally {
            connection.disconnect();
        }
        // Sorted by day so the chart gets the oldest day first, whatever order the rows came in.
        entries.sort((a, b) -> Float.compare(a.getX(), b.getX()));
        return entries;
    }
}
