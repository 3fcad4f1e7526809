package flips;

/** One text of the rate ticker and how long it stays. */
public abstract class Flip {

    public abstract CharSequence getText();

    public abstract long getDelay();
}
