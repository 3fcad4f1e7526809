package flips;

/** A plain text flip shown for three seconds. */
public class TextFlip extends Flip {

    private final String text;

    public TextFlip(String text) {
        this.text = text;
    }

    @Override
    public CharSequence getText() { return text; }

    @Override
    public long getDelay() { return 3000; }
}
