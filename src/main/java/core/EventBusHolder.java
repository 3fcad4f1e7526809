/*
 * A single Bus held by a static instance routes posted objects to registered subscribers by type:
 * currency data to either currency listener interface, throwables to ExceptionListener, anything
 * else to no one. The latest currency data is remembered and replayed on register, so a late
 * subscriber still gets the current rates.
 */
package core;

import java.util.ArrayList;
import java.util.List;

import core.CurrencyDataSource.CurrencyDataResult;

/**
 * The app's event bus. Subscribers are told apart by the listener interfaces they implement;
 * the last currency data is kept and handed to each new subscriber too.
 * Post and register on the main thread.
 */
public final class EventBusHolder {

    /** Receives exceptions posted on the bus. */
    public interface ExceptionListener {
        void onException(Throwable error);
    }

    private static final EventBusHolder instance = new EventBusHolder();
    private final Bus bus = new Bus();

    private EventBusHolder() {}

    public static EventBusHolder get() { return instance; }

    public static EventBusHolder getInstance() { return instance; }

    public static void register(Object subscriber) {
        instance.bus.register(subscriber);
    }

    public Bus getBus() { return bus; }

    public static final class Bus {
        private final List<Object> subscribers = new ArrayList<>();
        private CurrencyDataResult lastData;

        public void register(Object subscriber) {
            // A repeat register adds nothing but still replays lastData to that subscriber.
            if (!subscribers.contains(subscriber)) {
                subscribers.add(subscriber);
            }
            if (lastData != null) {
                deliver(subscriber, lastData);
            }
        }

        public void unregister(Object subscriber) {
            subscribers.remove(subscriber);
        }

        public void post(Object event) {
            if (event instanceof CurrencyDataResult) {
                // Only currency data is kept for replay; exceptions reach just the subscribers
                // registered at the time.
                lastData = (CurrencyDataResult) event;
            }
            // Iterates a copy so a subscriber may register or unregister during delivery without a
            // ConcurrentModificationException.
            for (Object subscriber : new ArrayList<>(subscribers)) {
                deliver(subscriber, event);
            }
        }

        private static void deliver(Object subscriber, Object event) {
            if (event instanceof CurrencyDataResult) {
                // A subscriber implementing both interfaces gets both calls, onDataLoaded first.
                if (subscriber instanceof CurrencyDataSource.CurrencyDataListener) {
                    ((CurrencyDataSource.CurrencyDataListener) subscriber).onDataLoaded((CurrencyDataResult) event);
                }
                if (subscriber instanceof CurrencyDataSource.Listener) {
                    ((CurrencyDataSource.Listener) subscriber).onCurrenciesLoaded((CurrencyDataResult) event);
                }
            } else if (event instanceof Throwable && subscriber instanceof ExceptionListener) {
                ((ExceptionListener) subscriber).onException((Throwable) event);
            }
        }
    }
}
