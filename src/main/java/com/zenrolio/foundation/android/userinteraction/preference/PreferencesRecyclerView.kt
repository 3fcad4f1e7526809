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

    // The delayed call skips setAdapter below, so it cannot reschedule itself.
    private val clearAdapter = Runnable {
        super.setAdapter(null)
    }

    // A new adapter is set at once and cancels a pending clear; clearing the adapter is postponed
    // by 300 ms.
    override fun setAdapter(adapter: Adapter<*>?) {
        removeCallbacks(clearAdapter)
        // Only a null adapter is delayed; the old adapter stays attached for 300 ms before the
        // view is cleared.
        if (adapter != null) {
            super.setAdapter(adapter)
        } else {
            postDelayed(clearAdapter, 300)
        }
    }
}
