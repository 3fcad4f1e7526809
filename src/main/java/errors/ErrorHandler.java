package errors;

import java.util.function.Function;

/** Maps a throwable to a known error code through the handler the app sets; null when unknown. */
public class ErrorHandler {

    private Function<Throwable, String> handler;

    public void setHandler(Function<Throwable, String> handler) {
        this.handler = handler;
    }

    public String getErrorCode(Throwable error) {
        return handler == null ? null : handler.apply(error);
    }
}
