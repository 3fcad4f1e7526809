package com.zenrolio.foundation.android.userinteraction.purchase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrolio.foundation.android.userinteraction.R

/**
 * One feature of the upgrade: what it is and what the user gets.
 */
internal data class FeatureItem(val title: String, val summary: String)

internal class FeaturesAdapter(private val items: List<FeatureItem>) :
    RecyclerView.Adapter<FeaturesAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(R.id.featureTitle)!!
        val summary: TextView = view.findViewById<TextView>(R.id.featureSummary)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.purchase_feature_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = items[position].title
        holder.summary.text = items[position].summary
    }

    override fun getItemCount() = items.size
}

/**
 * Implemented by an application that offers an upgrade: the config the purchase screen uses when
 * it is started without one.
 */
interface PurchaseConfigProvider {
    fun getPurchaseConfig(): PurchaseConfig
}
