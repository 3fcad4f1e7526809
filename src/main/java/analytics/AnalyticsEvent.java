/*
 * Pairs an event name with a fixed-size list of its parameters. toString prints the name followed
 * by the list, so an event might print as open[screen=main].
 */
package analytics;

import java.util.Arrays;
import java.util.List;

/** A named analytics event with its parameters. */
public class AnalyticsEvent {

    private final String name;
    private final List<EventParam> params;

    public AnalyticsEvent(String name, EventParam... params) {
        this.name = name;
        this.params = Arrays.asList(params);
    }

    @Override
    public String toString() { return name + params; }
}
