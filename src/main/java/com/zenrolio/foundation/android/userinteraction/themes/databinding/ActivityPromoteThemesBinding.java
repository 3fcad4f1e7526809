/*
 * Binds the views of a promote-themes layout to typed final fields: bind looks up each required
 * view by ID under the given root, and the private constructor stores the results. A missing view
 * makes bind throw instead of returning a partial binding. The root must be a ConstraintLayout,
 * because bind casts it.
 */
package com.zenrolio.foundation.android.userinteraction.themes.databinding;

import com.zenrolio.foundation.android.userinteraction.R;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrolio.foundation.android.components.RedistButton;

import viewbinding.ViewBinding;
import viewbinding.ViewBindings;

public final class ActivityPromoteThemesBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    /**
     * Bound from ID chooseThemeButton; the field names here do not match the IDs, so map them
     * through bind.
     */
    public final RedistButton redistButton;

    /**
     * Bound from ID closeButton.
     */
    public final FrameLayout frameLayout;

    /**
     * Bound from ID themesPreview.
     */
    public final ImageView imageView;

    public final Space firstSpace;

    public final Space secondSpace;

    public final Space thirdSpace;

    /**
     * Bound from ID title.
     */
    public final TextView titleView;

    private ActivityPromoteThemesBinding(ConstraintLayout rootView, RedistButton redistButton,
            FrameLayout frameLayout, ImageView imageView, Space firstSpace,
            Space secondSpace, Space thirdSpace, TextView titleView) {
        this.rootView = rootView;
        this.redistButton = redistButton;
        this.frameLayout = frameLayout;
        this.imageView = imageView;
        this.firstSpace = firstSpace;
        this.secondSpace = secondSpace;
        this.thirdSpace = thirdSpace;
        this.titleView = titleView;
    }

    /**
     * Each lookup sets id first, so the first null breaks out of the labeled block with id still
     * naming that view, and the code after the block puts its resource name into the
     * NullPointerException message. Lookups run in a fixed order, so only the first missing view
     * is reported. Each cast throws ClassCastException if the view found has a different type.
     */
    public static ActivityPromoteThemesBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.chooseThemeButton;
            RedistButton redistButton = (RedistButton) ViewBindings.findChildViewById(rootView, id);
            if (redistButton == null) {
                break missingId;
            }

            id = R.id.closeButton;
            FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.themesPreview;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.firstSpace;
            Space firstSpace = (Space) ViewBindings.findChildViewById(rootView, id);
            if (firstSpace == null) {
                break missingId;
            }

            id = R.id.secondSpace;
            Space secondSpace = (Space) ViewBindings.findChildViewById(rootView, id);
            if (secondSpace == null) {
                break missingId;
            }

            id = R.id.thirdSpace;
            Space thirdSpace = (Space) ViewBindings.findChildViewById(rootView, id);
            if (thirdSpace == null) {
                break missingId;
            }

            id = R.id.title;
            TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            return new ActivityPromoteThemesBinding((ConstraintLayout) rootView, redistButton, frameLayout, imageView,
                    firstSpace, secondSpace, thirdSpace, titleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
