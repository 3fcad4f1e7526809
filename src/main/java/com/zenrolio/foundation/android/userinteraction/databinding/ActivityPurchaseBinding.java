/*
 * Finds the five required children of a purchase screen's root by id, in a fixed order, and keeps
 * them as typed fields; the root itself must be a ConstraintLayout.
 */
package com.zenrolio.foundation.android.userinteraction.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolio.foundation.android.components.RedistButton;
import com.zenrolio.foundation.android.userinteraction.R;

import viewbinding.ViewBinding;
import viewbinding.ViewBindings;

/**
 * The views of activity_purchase.
 */
public final class ActivityPurchaseBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final View closeButton;

    public final RedistButton purchaseButton;

    public final View image;

    public final RecyclerView featuresList;

    public final TextView priceText;

    private ActivityPurchaseBinding(ConstraintLayout rootView, View closeButton, RedistButton purchaseButton,
            View image, RecyclerView featuresList, TextView priceText) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.purchaseButton = purchaseButton;
        this.image = image;
        this.featuresList = featuresList;
        this.priceText = priceText;
    }

    public static ActivityPurchaseBinding bind(View rootView) {
        // The order here fixes the indexes used below: closeButton is views[0] and priceText
        // views[4], so adding or moving an id means changing the constructor call to match.
        int[] ids = {R.id.closeButton, R.id.purchaseButton, R.id.image, R.id.featuresList, R.id.priceText};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            // Stops at the first missing id, so only that one is named even when several are
            // absent.
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        // The casts throw ClassCastException if the root is not a ConstraintLayout or a found view
        // has another type.
        return new ActivityPurchaseBinding((ConstraintLayout) rootView, views[0], (RedistButton) views[1], views[2],
                (RecyclerView) views[3], (TextView) views[4]);
    }
}
