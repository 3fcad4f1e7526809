/*
 * Checks that some activity can handle an intent and starts it, adding FLAG_ACTIVITY_NEW_TASK
 * outside an Activity context, where starting an activity needs a new task.
 */
package intents

import android.content.Context
import android.content.Intent

fun isIntentResolvable(context: Context, intent: Intent): Boolean =
    intent.resolveActivity(context.packageManager) != null

fun startIntent(context: Context, intent: Intent) {
    if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
