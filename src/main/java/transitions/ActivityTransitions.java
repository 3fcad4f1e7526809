package transitions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import core.CurrencyPrefs;

/** Screen changes with an animation, and whether this is the app's first launch. */
public final class ActivityTransitions {

    public enum Transition {
        FADE(android.R.anim.fade_in, android.R.anim.fade_out);

        final int enterAnim;
        final int exitAnim;

        Transition(int enterAnim, int exitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
        }
    }

    private ActivityTransitions() {}

    /** True while the app has been launched only once (the launch under way). */
    public static boolean isFirstLaunch(Context context) {
        return CurrencyPrefs.getLaunchCount() <= 1;
    }

    /** Replaces the activity by a new one of the given class. */
    public static void startWithTransition(Activity activity, Class<?> target, Transition transition) {
        startWithTransition(activity, new Intent(activity, target), transition);
    }

    /** Replaces the activity by the one the intent names. */
    public static void startWithTransition(Activity activity, Intent intent, Transition transition) {
        activity.startActivity(intent);
        activity.overridePendingTransition(transition.enterAnim, transition.exitAnim);
        activity.finish();
    }
}
