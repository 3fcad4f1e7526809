package checks

import android.app.Activity

/**
 * The rating prompt goes only over a screen that is in use.
 */
fun canShowRating(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed
