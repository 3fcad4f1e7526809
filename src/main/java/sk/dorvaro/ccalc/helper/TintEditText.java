/*
 * An EditText that reads its background attribute through appcompat's TintTypedArray and sets the
 * resulting drawable as its background. The one- and two-argument constructors chain to the
 * three-argument one, with editTextStyle as the default style.
 */
package sk.dorvaro.ccalc.helper;

import android.content.Context;
import androidx.appcompat.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

public class TintEditText extends EditText {
	private static final int[] ATTRS = new int[] { android.R.attr.background };

	public TintEditText(Context context) {
		this(context, null);
	}

	public TintEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public TintEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// ATTRS holds one attribute, so index 0 below is android:background; recycle comes only
		// after that last read.
		TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(context, attrs, ATTRS, defStyle, 0);
		setBackgroundDrawable(typedArray.getDrawable(0));
		typedArray.recycle();
	}
}
