package layout;

/**
 * An ad size in dp. The fields are read directly (size.height).
 */
public class AdSizeDp {
    public final int width;
    public final int height;

    public AdSizeDp(final int width, final int height) {
        this.width = width;
        this.height = height;
    }
}
