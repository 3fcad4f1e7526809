/*
 * Builds a native ad view from the fixed native_ad_custom layout. bind inflates it, copies each
 * NativeAd asset into its matching child, registers every child with the NativeAdView, and only
 * then attaches the ad. Missing text, rating or icon assets hide their views, and a secondaryColor
 * other than -1 tints the headline and call to action.
 */
package com.zenrolio.foundation.advertising.admob.nativead.internal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.zenrolio.foundation.advertising.admob.R
import com.zenrolio.foundation.advertising.provider.content.NativeAdViewConfig
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

internal class CustomNativeAdViewBinder : NativeAdViewBinder {

    /**
     * Null or blank text leaves the view INVISIBLE, so it keeps its space and neighbouring views
     * do not shift.
     */
    private fun setTextOrHide(textView: TextView, newText: String?) {
        if (newText == null || newText.isBlank()) {
            textView.visibility = View.INVISIBLE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = newText
        }
    }

    private fun setRatingOrHide(ratingBar: RatingBar, rating: Double?) {
        if (rating == null) {
            ratingBar.visibility = View.INVISIBLE
        } else {
            ratingBar.rating = rating.toFloat()
            ratingBar.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike text and rating, a missing image is GONE and gives up its space in the layout.
     */
    private fun setImageOrHide(imageView: ImageView, image: NativeAd.Image?) {
        if (image == null) {
            imageView.visibility = View.GONE
        } else {
            imageView.setImageDrawable(image.drawable)
            imageView.visibility = View.VISIBLE
        }
    }

    override fun bind(
        context: Context,
        nativeAd: NativeAd,
        adViewConfig: NativeAdViewConfig
    ): NativeAdView {
        // The layout is inflated without a parent, and the caller places the returned view.
        val view =
            LayoutInflater.from(context).inflate(R.layout.native_ad_custom, null) as NativeAdView

        val mediaView = view.findViewById<MediaView>(R.id.ad_media)
        mediaView.mediaContent = nativeAd.mediaContent
        view.mediaView = mediaView

        // The headline is always shown, even when the ad has none, because it bypasses
        // setTextOrHide.
        val headline = view.findViewById<TextView>(R.id.ad_headline)
        headline.text = nativeAd.headline
        // A value of -1 means no secondary color was chosen, so the layout's own text color stays.
        if (adViewConfig.secondaryColor != -1) {
            headline.setTextColor(adViewConfig.secondaryColor)
        }
        view.headlineView = headline

        val text = view.findViewById<TextView>(R.id.ad_body)
        setTextOrHide(text, nativeAd.body)
        view.bodyView = text

        val callToAction = view.findViewById<TextView>(R.id.ad_call_to_action)
        setTextOrHide(callToAction, nativeAd.callToAction)
        if (adViewConfig.secondaryColor != -1) {
            callToAction.setTextColor(adViewConfig.secondaryColor)
        }
        view.callToActionView = callToAction

        val icon = view.findViewById<ImageView>(R.id.ad_app_icon)
        setImageOrHide(icon, nativeAd.icon)
        view.iconView = icon

        val price = view.findViewById<TextView>(R.id.ad_price)
        setTextOrHide(price, nativeAd.price)
        view.priceView = price

        val store = view.findViewById<TextView>(R.id.ad_store)
        setTextOrHide(store, nativeAd.store)
        view.storeView = store

        val stars = view.findViewById<RatingBar>(R.id.ad_stars)
        setRatingOrHide(stars,nativeAd.starRating)
        view.starRatingView = stars

        val advertiser = view.findViewById<TextView>(R.id.ad_advertiser)
        setTextOrHide(advertiser, nativeAd.advertiser)
        view.advertiserView = advertiser

        // This is called last, once every asset view above has been registered with the ad view.
        view.setNativeAd(nativeAd)
        return view
    }
}
