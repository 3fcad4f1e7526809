/*
 * Binds a themes fragment layout to typed final fields: bind looks up views by ID under a
 * ConstraintLayout root and passes them to the private constructor. Required views make bind throw
 * NullPointerException naming the first one missing. The barrier, the third to sixth spacers, and
 * the center and end guidelines are optional and are stored as null when absent, so callers must
 * null-check those fields.
 */
package com.zenrolio.foundation.android.userinteraction.themes.databinding;

import com.zenrolio.foundation.android.userinteraction.R;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import com.zenrolio.foundation.android.userinteraction.themes.ThemePreview;

import viewbinding.ViewBinding;
import viewbinding.ViewBindings;

public final class FragmentThemesBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    /**
     * May be null, since bind does not require it.
     */
    public final Barrier barrier;

    public final TextView firstLabel;

    public final ThemePreview firstPreview;

    /**
     * Labels and previews are all required.
     */
    public final TextView secondLabel;

    public final ThemePreview secondPreview;

    public final ThemePreview thirdPreview;

    public final ThemePreview fourthPreview;

    public final Group previewGroup;

    /**
     * spacerOne and spacerTwo come from IDs firstSpace and secondSpace and are required;
     * spacerThree to spacerSix come from thirdSpace to sixthSpace and may be null.
     */
    public final Space spacerOne;

    public final Space spacerTwo;

    public final Space spacerThree;

    public final Space spacerFour;

    public final Space spacerFive;

    public final Space spacerSix;

    /**
     * startGuideline and bottomGuideline are required, while centerGuideline and endGuideline may
     * be null.
     */
    public final Guideline startGuideline;

    public final Guideline centerGuideline;

    public final Guideline endGuideline;

    public final Guideline bottomGuideline;

    private FragmentThemesBinding(ConstraintLayout rootView, Barrier barrier,
            TextView firstLabel, ThemePreview firstPreview, TextView secondLabel,
            ThemePreview secondPreview, ThemePreview thirdPreview, ThemePreview fourthPreview,
            Group previewGroup, Space spacerOne, Space spacerTwo, Space spacerThree,
            Space spacerFour, Space spacerFive, Space spacerSix,
            Guideline startGuideline, Guideline centerGuideline, Guideline endGuideline,
            Guideline bottomGuideline) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.firstLabel = firstLabel;
        this.firstPreview = firstPreview;
        this.secondLabel = secondLabel;
        this.secondPreview = secondPreview;
        this.thirdPreview = thirdPreview;
        this.fourthPreview = fourthPreview;
        this.previewGroup = previewGroup;
        this.spacerOne = spacerOne;
        this.spacerTwo = spacerTwo;
        this.spacerThree = spacerThree;
        this.spacerFour = spacerFour;
        this.spacerFive = spacerFive;
        this.spacerSix = spacerSix;
        this.startGuideline = startGuideline;
        this.centerGuideline = centerGuideline;
        this.endGuideline = endGuideline;
        this.bottomGuideline = bottomGuideline;
    }

    /**
     * Required lookups set id before searching, so a break leaves the failing ID for the message;
     * optional lookups pass the ID directly and skip the null check. The order of the checks
     * decides which view is named when several are absent. Casts throw ClassCastException if a
     * found view has a different type.
     */
    public static FragmentThemesBinding bind(View rootView) {
        int id;
        missingId: {
            // Optional: a null here is passed through, and id stays unset until the first required
            // lookup.
            Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier);

            id = R.id.firstLabel;
            TextView firstLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (firstLabel == null) {
                break missingId;
            }

            id = R.id.firstPreview;
            ThemePreview firstPreview = (ThemePreview) ViewBindings.findChildViewById(rootView, id);
            if (firstPreview == null) {
                break missingId;
            }

            id = R.id.secondLabel;
            TextView secondLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (secondLabel == null) {
                break missingId;
            }

            id = R.id.secondPreview;
            ThemePreview secondPreview = (ThemePreview) ViewBindings.findChildViewById(rootView, id);
            if (secondPreview == null) {
                break missingId;
            }

            id = R.id.thirdPreview;
            ThemePreview thirdPreview = (ThemePreview) ViewBindings.findChildViewById(rootView, id);
            if (thirdPreview == null) {
                break missingId;
            }

            id = R.id.fourthPreview;
            ThemePreview fourthPreview = (ThemePreview) ViewBindings.findChildViewById(rootView, id);
            if (fourthPreview == null) {
                break missingId;
            }

            id = R.id.previewGroup;
            Group previewGroup = (Group) ViewBindings.findChildViewById(rootView, id);
            if (previewGroup == null) {
                break missingId;
            }

            id = R.id.firstSpace;
            Space spacerOne = (Space) ViewBindings.findChildViewById(rootView, id);
            if (spacerOne == null) {
                break missingId;
            }

            id = R.id.secondSpace;
            Space spacerTwo = (Space) ViewBindings.findChildViewById(rootView, id);
            if (spacerTwo == null) {
                break missingId;
            }

            // Spacers three to six are optional and go into the binding even when null.
            Space spacerThree = (Space) ViewBindings.findChildViewById(rootView, R.id.thirdSpace);

            Space spacerFour = (Space) ViewBindings.findChildViewById(rootView, R.id.fourthSpace);

            Space spacerFive = (Space) ViewBindings.findChildViewById(rootView, R.id.fifthSpace);

            Space spacerSix = (Space) ViewBindings.findChildViewById(rootView, R.id.sixthSpace);

            id = R.id.startGuideline;
            Guideline startGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (startGuideline == null) {
                break missingId;
            }

            // Optional like the later spacers, and so is endGuideline.
            Guideline centerGuideline = (Guideline) ViewBindings.findChildViewById(rootView, R.id.centerGuideline);

            Guideline endGuideline = (Guideline) ViewBindings.findChildViewById(rootView, R.id.endGuideline);

            id = R.id.bottomGuideline;
            Guideline bottomGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (bottomGuideline == null) {
                break missingId;
            }

            return new FragmentThemesBinding((ConstraintLayout) rootView, barrier, firstLabel, firstPreview,
                    secondLabel, secondPreview, thirdPreview, fourthPreview, previewGroup, spacerOne, spacerTwo,
                    spacerThree, spacerFour, spacerFive, spacerSix, startGuideline, centerGuideline, endGuideline,
                    bottomGuideline);
        }
        // Reached only through a break; getResourceName turns the numeric ID into its resource
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
