/*
 * Hands every click on the back button to the static CurrencyListActivity.runSearchToggle. It
 * passes along the views and values captured when the listener was built, plus the clicked view.
 */
package sk.dorvaro.ccalc;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;

/** The currency list's back button: closes the open search, else the screen. */
public class ToggleSearchListener implements View.OnClickListener {

    private final CurrencyListActivity activity;
    private final Group layoutSearch;
    private final EditText editSearch;
    private final Group layoutSearchTitle;
    private final ImageView buttonSearch;
    /**
     * Stored as given and passed through unchanged on each click; how it is read is up to
     * runSearchToggle.
     */
    private final int searchVisibility;
    private final InputMethodManager imm;

    public ToggleSearchListener(CurrencyListActivity activity, Group layoutSearch, EditText editSearch,
            Group layoutSearchTitle, ImageView buttonSearch, int searchVisibility, InputMethodManager imm) {
        this.activity = activity;
        this.layoutSearch = layoutSearch;
        this.editSearch = editSearch;
        this.layoutSearchTitle = layoutSearchTitle;
        this.buttonSearch = buttonSearch;
        this.searchVisibility = searchVisibility;
        this.imm = imm;
    }

    @Override
    public void onClick(View v) {
        // The listener keeps no state of its own, so every click reaches the static method with
        // the same captured arguments.
        CurrencyListActivity.runSearchToggle(activity, layoutSearch, editSearch, layoutSearchTitle, buttonSearch,
                searchVisibility, imm, v);
    }
}
