package crash;

import android.util.Log;

import core.EventBusHolder;

/** Logs the exceptions posted on the event bus. */
public class ExceptionLogger implements EventBusHolder.ExceptionListener {

    @Override
    public void onException(Throwable error) {
        Log.w("ExceptionLogger", error.toString(), error);
    }
}
