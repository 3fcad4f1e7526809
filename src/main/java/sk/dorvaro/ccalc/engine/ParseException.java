/*
 * Unchecked exception for parse failures, built from either a message or an underlying cause.
 */
package sk.dorvaro.ccalc.engine;

/**
 * Exception class for parsing errors.
 */
public class ParseException extends RuntimeException {
    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}
