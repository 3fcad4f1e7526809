/*
 * Shows a short-duration toast with the given text in the given context.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

/** Short messages to the user. */
public final class Toaster {

    private Toaster() {}

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
