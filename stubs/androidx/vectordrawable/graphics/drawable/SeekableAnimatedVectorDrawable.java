// Stand-in for androidx.vectordrawable:vectordrawable-seekable (not served): holds the drawable
// and its play time; the animation itself is not run.
package androidx.vectordrawable.graphics.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class SeekableAnimatedVectorDrawable extends Drawable {
    private final Drawable drawable;
    private long currentPlayTime;

    private SeekableAnimatedVectorDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public static SeekableAnimatedVectorDrawable create(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        return drawable == null ? null : new SeekableAnimatedVectorDrawable(drawable);
    }

    /**
     * Only stores the time and redraws; unlike the library, which seeks the animation to that
     * time, draw always paints the static drawable.
     */
    public void setCurrentPlayTime(long playTime) {
        currentPlayTime = playTime;
        invalidateSelf();
    }

    public long getCurrentPlayTime() {
        return currentPlayTime;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.setBounds(getBounds());
        drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
