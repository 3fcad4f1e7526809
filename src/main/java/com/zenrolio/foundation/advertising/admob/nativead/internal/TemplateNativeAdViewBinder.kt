/*
 * Builds a native ad view from either a medium or a small template layout, chosen by the
 * configured view type. bind fills the headline, the call to action, the body where the layout has
 * one, the icon, and either a star rating or a secondary line. It styles the call-to-action fill
 * and the outlined ad label with a primary color, which falls back to the native_primary resource
 * when the config holds -1. Each filled view is registered with the NativeAdView before
 * setNativeAd is called.
 */
package com.zenrolio.foundation.advertising.admob.nativead.internal

import display.DpConverter
import kotlin.math.roundToInt

import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zenrolio.foundation.advertising.admob.R
import com.zenrolio.foundation.advertising.provider.content.NativeAdViewConfig
import com.zenrolio.foundation.advertising.provider.content.NativeAdViewType
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

internal class TemplateNativeAdViewBinder : NativeAdViewBinder {

    /**
     * Draws an outlined rounded rectangle with 5 dp corners and a 2 dp stroke. The stroke is
     * centered on the shape's edge, so the 1 dp inset keeps its outer half from being clipped at
     * the view bounds.
     */
    private fun buildAdLabelBackgroundDrawable(primaryColor: Int): Drawable {
        // Eight radii give an x and y pair for each of the four corners, all equal here.
        val outerRadii = FloatArray(8) { DpConverter.dpToPx(5.0f, Resources.getSystem().displayMetrics) }
        val background = ShapeDrawable(RoundRectShape(outerRadii, null, null))
        background.paint.color = primaryColor
        background.paint.style = Paint.Style.STROKE
        background.paint.strokeWidth = DpConverter.dpToPx(2.0f, Resources.getSystem().displayMetrics)

        val layerDrawable = LayerDrawable(arrayOf<Drawable>(background))
        val inset = DpConverter.dpToPx(1.0f, Resources.getSystem().displayMetrics).roundToInt()
        layerDrawable.setLayerInset(0, inset, inset, inset, inset)
        return layerDrawable
    }

    /**
     * Builds a filled rounded rectangle with 4 dp corners that serves as the call-to-action button
     * background.
     */
    private fun buildAdCallToActionBackgroundDrawable(primaryColor: Int): Drawable {
        val outerRadii = FloatArray(8) { DpConverter.dpToPx(4.0f, Resources.getSystem().displayMetrics) }
        return ShapeDrawable(RoundRectShape(outerRadii, null, null)).apply {
            paint.color = primaryColor
            paint.style = Paint.Style.FILL
        }
    }

    private fun getPrimaryColor(context: Context, primaryColor: Int): Int {
        return if (primaryColor == -1) {
            ContextCompat.getColor(context, R.color.native_primary)
        } else {
            primaryColor
        }
    }

    override fun bind(
        context: Context,
        nativeAd: NativeAd,
        adViewConfig: NativeAdViewConfig
    ): NativeAdView {

        // Any view type other than TEMPLATE_MEDIUM falls back to the small template.
        val layout =
            if (adViewConfig.viewType == NativeAdViewType.TEMPLATE_MEDIUM) {
                R.layout.native_ad_template_medium
            } else {
                R.layout.native_ad_template_small
            }

        val view = LayoutInflater.from(context).inflate(layout, null) as NativeAdView
        val primaryColor = getPrimaryColor(context, adViewConfig.primaryColor)

        // Unlike the custom binder, this one does not assign mediaContent here; it only registers
        // the view.
        val adMedia = view.findViewById<MediaView>(R.id.ad_media)
        view.mediaView = adMedia

        val adHeadline = view.findViewById<TextView>(R.id.ad_headline)
        adHeadline.text = nativeAd.headline
        view.headlineView = adHeadline

        val adCta = view.findViewById<TextView>(R.id.ad_call_to_action)
        adCta.text = nativeAd.callToAction
        adCta.background = buildAdCallToActionBackgroundDrawable(primaryColor)
        view.callToActionView = adCta

        val adBody = view.findViewById<TextView>(R.id.ad_body)
        // The chosen layout may have no body view, in which case findViewById returns null and no
        // body is bound.
        if (adBody != null) {
            adBody.text = nativeAd.body
            view.bodyView = adBody
        }

        val adIcon = view.findViewById<ImageView>(R.id.ad_app_icon)
        if (nativeAd.icon != null) {
            adIcon.setImageDrawable(nativeAd.icon!!.drawable)
            adIcon.visibility = View.VISIBLE
        } else {
            adIcon.visibility = View.GONE
        }
        view.iconView = adIcon

        val starRating = nativeAd.starRating
        val adStars = view.findViewById<RatingBar>(R.id.ad_stars)
        val adSecondary = view.findViewById<TextView>(R.id.ad_secondary)
        // A rating shows only when it is positive. For example, 4.5 shows 4.5 stars and hides the
        // secondary line, while null or 0.0 falls through to the secondary text.
        if (starRating != null && starRating > 0) {
            adStars.rating = starRating.toFloat()
            adStars.visibility = View.VISIBLE
            view.starRatingView = adStars
            adSecondary.visibility = View.GONE
        } else {
            adSecondary.visibility = View.VISIBLE
            adStars.visibility = View.GONE
            // The advertiser takes precedence over the store, and the shared text view is
            // registered as whichever asset it shows. With neither, it stays visible but empty and
            // unregistered.
            var secondaryText = nativeAd.advertiser
            if (!secondaryText.isNullOrBlank()) {
                adSecondary.text = nativeAd.advertiser
                view.advertiserView = adSecondary
            } else {
                secondaryText = nativeAd.store
                if (!secondaryText.isNullOrBlank()) {
                    adSecondary.text = nativeAd.store
                    view.storeView = adSecondary
                } else {
                    adSecondary.text = ""
                }
            }
        }

        // The label uses the primary color for both its outline and its text.
        val adLabel = view.findViewById<TextView>(R.id.ad_label)
        adLabel.background = buildAdLabelBackgroundDrawable(primaryColor)
        adLabel.setTextColor(primaryColor)

        // This is called last, after every asset view above has been registered.
        view.setNativeAd(nativeAd)
        return view
    }
}
