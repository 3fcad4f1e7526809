/*
 * Rotates a set of texts on the flipper view. Each time the animation starts while the top bar is
 * not allowed, the current text is shown and a message is posted with a 3000 ms delay. That
 * message reloads the flipper animation with this listener attached and starts it again, which
 * brings the loop back here. Each animation end advances the index and wraps it to zero after the
 * last text. stopAnim drops a pending message and so ends the loop.
 */
package sk.dorvaro.ccalc.listener;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalc.helper.Prefs;

public class FlipAnimListener implements Animation.AnimationListener {
	
	private Animation anim;
	private Activity activity;
	private String[] texts;
	private int round;
	public boolean flip = false;
	private static final int MSG_REPEAT_ANIM = 0;
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the listener, which
	 * must own a Looper.
	 */
	private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REPEAT_ANIM:
            	anim = AnimationUtils.loadAnimation(activity, R.anim.flipper_anim);
            	activity.findViewById(R.id.flipper).setAnimation(anim);
            	anim.setAnimationListener(FlipAnimListener.this);
		        activity.findViewById(R.id.flipper).getAnimation().startNow();
		        activity.findViewById(R.id.flipper).invalidate();
                break;
            }
        }
	};
	
	public FlipAnimListener(Activity activity, String[] texts, Animation anim) {
		super();
		this.activity = activity;
		this.anim = anim;
		this.texts = texts;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// With three texts, round goes 0, 1, 2, 0 and so on.
		if (round < (texts.length-1)) {
			round++;
		}
		else {
			round = 0;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// When the top bar is allowed, no text is set and no repeat is posted, so the cycle stops
		// after this start.
		if (!Prefs.isTopBarAllowed(activity)) {
			((TextView)activity.findViewById(R.id.flipper)).setText(texts[round]);
			Message msg = Message.obtain();
            msg.what = MSG_REPEAT_ANIM;
            handler.sendMessageDelayed(msg, 3000);
		}
	}

	public String[] getTexts() {
		return texts;
	}

	public void setTexts(String[] texts) {
		this.texts = texts;
	}
	
	public void stopAnim() {
		handler.removeMessages(MSG_REPEAT_ANIM);
	}

}
