package com.zenrolio.foundation.android.userinteraction.preference

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

/**
 * A [RecyclerView] subclass which displays no horizontal scrollbar.
 */
public class PreferencesRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.recyclerview.R.attr.recyclerViewStyle
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        isHorizontalScrollBarEnabled = false
    }

    // A new adapter is set at once; clearing the adapter is postponed by 300 ms.
    override fun setAdapter(adapter: Adapter<*>?) {
        // Only a null adapter is delayed; the old adapter stays attached for 300 ms before the
        // view is cleared.
        if (adapter != null) {
            super.setAdapter(adapter)
        } else {
            // The delayed call skips this override, so it cannot reschedule itself.
            postDelayed({
                super.setAdapter(null)
            }, 300)
        }
    }
}
