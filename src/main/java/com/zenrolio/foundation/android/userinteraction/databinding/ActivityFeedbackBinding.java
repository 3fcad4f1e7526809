/*
 * Looks up the two required children of a feedback screen's root by id and holds them as typed
 * fields; bind fails with a NullPointerException naming the first id it cannot find.
 */
package com.zenrolio.foundation.android.userinteraction.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.zenrolio.foundation.android.components.RedistButton;
import com.zenrolio.foundation.android.userinteraction.R;

import viewbinding.ViewBinding;
import viewbinding.ViewBindings;

/**
 * The views of activity_feedback.
 */
public final class ActivityFeedbackBinding implements ViewBinding {

    private final View rootView;

    public final RedistButton actionButton;

    public final Toolbar toolbar;

    private ActivityFeedbackBinding(View rootView, RedistButton actionButton, Toolbar toolbar) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.toolbar = toolbar;
    }

    public static ActivityFeedbackBinding bind(View rootView) {
        // id always holds the id just looked up, so the exception below names the missing view:
        // with the button present but no toolbar, it is R.id.toolbar.
        int id = R.id.actionButton;
        RedistButton actionButton = (RedistButton) ViewBindings.findChildViewById(rootView, id);
        if (actionButton != null) {
            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar != null) {
                return new ActivityFeedbackBinding(rootView, actionButton, toolbar);
            }
        }
        // Reached only when a lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
