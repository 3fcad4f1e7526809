/*
 * Cycles a TextView through an array of strings. onAnimationStart shows the current text and posts
 * a flip message 3 s later. The handler then loads and starts a fresh flipper animation with this
 * same listener, and onAnimationEnd moves to the next text, wrapping to 0 after the last. The loop
 * continues only while rates are not hidden in the settings, and stopFlipping drops a pending
 * flip.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.helper.Prefs;

public class FlipAnimListener implements Animation.AnimationListener {
	
	public boolean flipping = false;

	private static final int MSG_FLIP = 0;

	/**
	 * Created with no Looper argument, so messages run on the thread that built this listener,
	 * which must have a Looper.
	 */
	private Handler handler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FLIP:
				animation = AnimationUtils.loadAnimation(activity,
						R.anim.flipper_anim);
				activity.findViewById(R.id.flipper).setAnimation(
						animation);
				animation.setAnimationListener(FlipAnimListener.this);
				activity.findViewById(R.id.flipper).getAnimation()
						.startNow();
				activity.findViewById(R.id.flipper).invalidate();
				break;
			default:
				break;
			}
		}
	};

	private Activity activity = null;
	private Animation animation = null;

	private String[] texts = null;
	private int currentIndex = 0;

	public FlipAnimListener(Activity activity, String[] texts, Animation animation) {
		this.activity = activity;
		this.animation = animation;
		this.texts = texts;
	}

	public void onAnimationEnd(Animation animation) {
		// With three texts the index runs 0, 1, 2, 0.
		if (currentIndex < texts.length - 1) {
			currentIndex = currentIndex + 1;
		} else {
			currentIndex = 0;
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
		if (!Prefs.isRatesHidden(activity)) {
			((TextView) activity.findViewById(R.id.flipper)).setText(
				texts[currentIndex]);
			Message msg = Message.obtain();
			msg.what = MSG_FLIP;
			// Delayed rather than sent at once, so each text stays visible for 3000 ms before the
			// next animation starts.
			handler.sendMessageDelayed(msg, 3000);
		}
	}

	/**
	 * @return the texts
	 */
	public String[] getTexts() {
		return texts;
	}

	/**
	 * @param texts
	 *            the texts to set
	 */
	public void setTexts(String[] texts) {
		this.texts = texts;
	}
	
	public void stopFlipping() {
		handler.removeMessages(MSG_FLIP);
	}

}
