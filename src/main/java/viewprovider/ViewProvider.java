package viewprovider;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;

import com.zenrolio.foundation.android.userinteraction.dialog.InteractionDialogConfig;

import events.InteractionCallback;

/**
 * Makes the content view of an interaction dialog. It travels in the dialog's config, so it is
 * Parcelable.
 */
public interface ViewProvider extends Parcelable {
    View createView(InteractionDialogConfig config, Activity activity, InteractionCallback callback);
}
