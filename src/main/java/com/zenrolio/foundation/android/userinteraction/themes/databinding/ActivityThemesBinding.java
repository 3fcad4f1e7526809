/*
 * Binds a themes screen layout to typed final fields through bind, which looks up views by ID
 * under the root and throws NullPointerException naming the first one missing. The root must be a
 * ConstraintLayout, and it is stored twice: privately and as contentLayout.
 */
package com.zenrolio.foundation.android.userinteraction.themes.databinding;

import com.zenrolio.foundation.android.userinteraction.R;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import viewbinding.ViewBinding;
import viewbinding.ViewBindings;

public final class ActivityThemesBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    /**
     * Bound from the child with ID root, not from the root view passed to bind.
     */
    public final RelativeLayout relativeLayout;

    /**
     * Kept as a plain View, so a view of any type with that ID is accepted.
     */
    public final View separatorView;

    /**
     * Bound from ID closeButton.
     */
    public final ImageButton imageButton;

    public final FragmentContainerView fragmentContainer;

    /**
     * Same object as rootView; it is never looked up, so it can never be reported missing.
     */
    public final ConstraintLayout contentLayout;

    public final TextView titleView;

    private ActivityThemesBinding(ConstraintLayout rootView, RelativeLayout relativeLayout,
            View separatorView, ImageButton imageButton,
            FragmentContainerView fragmentContainer, ConstraintLayout contentLayout,
            TextView titleView) {
        this.rootView = rootView;
        this.relativeLayout = relativeLayout;
        this.separatorView = separatorView;
        this.imageButton = imageButton;
        this.fragmentContainer = fragmentContainer;
        this.contentLayout = contentLayout;
        this.titleView = titleView;
    }

    /**
     * Checks run in field order, and each break leaves id set to the view that failed, which the
     * code after the block turns into a resource name for the exception message. A found view of
     * the wrong type makes its cast throw ClassCastException.
     */
    public static ActivityThemesBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.root;
            RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout == null) {
                break missingId;
            }

            id = R.id.separatorView;
            View separatorView = ViewBindings.findChildViewById(rootView, id);
            if (separatorView == null) {
                break missingId;
            }

            id = R.id.closeButton;
            ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (imageButton == null) {
                break missingId;
            }

            id = R.id.fragmentContainer;
            FragmentContainerView fragmentContainer =
                    (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            // Taken from the root directly and id is left unchanged, so a later failure still
            // reports the right view.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.title;
            TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            return new ActivityThemesBinding((ConstraintLayout) rootView, relativeLayout, separatorView, imageButton,
                    fragmentContainer, contentLayout, titleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
