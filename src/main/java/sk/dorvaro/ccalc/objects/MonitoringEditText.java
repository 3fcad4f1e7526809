/*
 * EditText that notifies one listener when the paste action is chosen from its text context menu.
 * Each constructor makes the text selectable.
 */
package sk.dorvaro.ccalc.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MonitoringEditText extends EditText {
    private PasteListener pasteListener;

    public MonitoringEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTextIsSelectable(true);
    }

    public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTextIsSelectable(true);
    }

    public MonitoringEditText(Context context) {
        super(context);

        setTextIsSelectable(true);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Super runs first, so the pasted text is already in the field when onPaste is called. Its
        // result is returned unchanged whether or not a listener is set.
        boolean consumed = super.onTextContextMenuItem(id);

        if (id == android.R.id.paste && pasteListener != null) {
            pasteListener.onPaste(this);
        }

        return consumed;
    }

    public void setListener(PasteListener listener) {
        this.pasteListener = listener;
    }

    // Types.

    public interface PasteListener {
        void onPaste(EditText editText);
    }
}
