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

    @Override
    public boolean equals(final Object o) {
        return o instanceof AdSizeDp && ((AdSizeDp) o).width == width && ((AdSizeDp) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
