package sk.dorvaro.ccalc;

import com.zenrolio.foundation.android.debug.DebugMenu;

/** The app's screen base, with the hooks its screens call. */
public abstract class BaseActivity extends com.zenrolio.foundation.android.BaseActivity {

    /** Runs before the theme is set and super.onCreate; nothing by default. */
    protected void onBeforeCreate() {}

    /** Runs after setContentView; nothing by default. */
    protected void finishSetup() {}

    /** The layouts carry their own title bars; a screen with an action bar shows its up button. */
    protected void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /** Whether the drawer offers the upgrade to the paid app. */
    protected boolean isOpenEmailDirectlyAllowed() {
        return true;
    }

    protected boolean isDebugMenuAllowed() {
        return DebugMenu.available;
    }

    protected void openDebugMenu() {
        DebugMenu.show(this);
    }
}
