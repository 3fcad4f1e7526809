package viewbindingdelegate

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import viewbinding.ViewBinding

/**
 * Binds a generated binding class to an activity's layout by calling its static bind(View).
 */
class ActivityViewBinder<T : ViewBinding>(
    private val bindingClass: Class<T>,
    private val rootProvider: (Activity) -> View,
) {
    fun bind(activity: Activity): T =
        bindingClass.cast(bindingClass.getMethod("bind", View::class.java).invoke(null, rootProvider(activity)))!!
}

/**
 * The binding is made on first read (after setContentView) and kept.
 */
fun <T> activityViewBinding(activity: Activity, binder: (Activity) -> T): ReadOnlyProperty<Any?, T> {
    var binding: T? = null
    return ReadOnlyProperty { _, _ -> binding ?: binder(activity).also { binding = it } }
}
