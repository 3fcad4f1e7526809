package com.zenrolio.foundation.android;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

/** The foundation's screen base; with a layout id it sets that layout as content in onCreate. */
public class BaseActivity extends AppCompatActivity {

    public BaseActivity() {
        super();
    }

    public BaseActivity(@LayoutRes int layoutId) {
        super(layoutId);
    }
}
