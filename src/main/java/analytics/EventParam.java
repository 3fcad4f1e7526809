/*
 * Holds one name and its value, boxed as an Object. The factories differ only in the type they
 * accept, so ofInt("n", 3) and create("n", 3) build equal contents, and a long stays a Long.
 * toString prints name=value, for example count=3. Nothing here checks names for null or for
 * duplicates within one event.
 */
package analytics;

/** One named value of an analytics event. */
public final class EventParam {

    private final String name;
    private final Object value;

    private EventParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public static EventParam ofInt(String name, int value) { return new EventParam(name, value); }

    public static EventParam ofString(String name, String value) { return new EventParam(name, value); }

    public static EventParam ofBoolean(String name, boolean value) { return new EventParam(name, value); }

    public static EventParam ofFloat(String name, float value) { return new EventParam(name, value); }

    public static EventParam create(String name, int value) { return new EventParam(name, value); }

    public static EventParam create(String name, long value) { return new EventParam(name, value); }

    public static EventParam create(String name, String value) { return new EventParam(name, value); }

    public static EventParam createString(String name, String value) { return new EventParam(name, value); }

    @Override
    public String toString() { return name + "=" + value; }
}
