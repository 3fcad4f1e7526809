package com.zenrolio.foundation.android;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the foundation's screens. With a layout id, the layout is set as the content view
 * during onCreate, so a subclass can read its views right after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {
    public BaseActivity() {
        super();
    }

    public BaseActivity(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }
}
