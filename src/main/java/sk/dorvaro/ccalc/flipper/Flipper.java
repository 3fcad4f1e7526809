/*
 * Cycles a TextSwitcher through a list of Flip items, sliding each text in on a timer. After
 * reset, fillPairs builds one TextFlip per ordered pair of distinct currencies. setup installs the
 * view factory and animations and starts the tick. FlipHandler then shows the flip at index,
 * advances and wraps index, and posts itself again after that flip's delay until CurrencyPrefs
 * reports flipping stopped. flips and index are state shared by the public methods and the handler
 * ticks.
 */
package sk.dorvaro.ccalc.flipper;

import core.CurrencyPrefs;

import flips.Flip;
import flips.TextFlip;

import model.Currency;
import model.RateFormat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.ccalc.R;

public class Flipper extends TextSwitcher {
    private List<Flip> flips = new ArrayList<>();
    private Handler handler;
    private int index;

    /**
     * @see TextSwitcher#TextSwitcher(Context)
     */
    public Flipper(Context context) {
        super(context);
    }

    /**
     * @see TextSwitcher#TextSwitcher(Context, AttributeSet)
     */
    public Flipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Retrieve and format {@link Currency} pair
     */
    private String formatPair(List<Currency> currencies, int a, int b) {
        // Produces "aCode/bCode = value". A pair with equal codes converts one against one instead
        // of using the rates. Any exception, including an index past the end of the list, returns
        // the error string instead.
        try {
            final Currency ca = currencies.get(a);
            final String aCode = ca.getCode();
            final BigDecimal aValue = ca.getRate();
            final Currency cb = currencies.get(b);
            final String bCode = cb.getCode();
            final BigDecimal bValue = cb.getTargetRate();
            final RateFormat format =
                    CurrencyPrefs.getRateFormat();
            BigDecimal one = new BigDecimal(1f);

            return aCode + "/" + bCode + " = " + ( aCode.equals(bCode) ? Currency.convert(one, one, one, format) : Currency.convert(one, aValue, bValue, format));

        } catch (Exception e) {
            return getContext().getString(R.string.error_flipper);
        }
    }

    /**
     * Inflate currency pairs layout into {@link ViewFactory}
     */
    private View inflateFlipView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.currency_flipper, null);
    }

    /**
     * Add pair to flip
     */
    public void addFlip(Flip flip) {
        flips.add(flip);
    }

    /**
     * Reset flipper
     */
    public void reset() {
        // Does not stop the handler. A tick that is already pending will show the flips added
        // later. A tick that finds the list empty stops rescheduling until setup posts again.
        index = 0;
        flips.clear();
    }

    /**
     * Fill up all pairs
     */
    public void fillPairs(List<Currency> currencies, int len) {
        // Counts every ordered pair of distinct indices, and b skips over a whenever they meet.
        // With len 3 this gives 6 pairs: (0,1), (0,2), (1,0), (1,2), (2,0), (2,1). With len 0 or 1
        // it gives none.
        final int numPairs = (len - 1) * len;
        int a = 0;
        int b = 1;

        for (int i = 0; i < numPairs; i++) {
            addFlip(new TextFlip(formatPair(currencies, a, b)));

            b++;
            if (b >= len) {
                a++;
                b = 0;
            }

            if (a == b) {
                b++;
            }
        }
    }

    /**
     * Do setup of {@link ViewFactory}
     */
    public void setup(boolean animate) {
        // The handler is created once and reused by later setup calls.
        if (handler == null) {
            handler = new FlipHandler(getContext());
        }
        setVisibility(View.VISIBLE);
        removeAllViews();
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                return inflateFlipView();
            }
        });

        final Animation in =
                AnimationUtils
                        .loadAnimation(getContext(), android.R.anim.slide_in_left);
        final Animation out =
                AnimationUtils
                        .loadAnimation(getContext(), android.R.anim.slide_out_right);

        setInAnimation(in);
        setOutAnimation(out);
        // Decides whether the first text shown also plays the slide-in animation.
        setAnimateFirstView(animate);

        // Reset timing
        handler.removeMessages(110);
        // Removing pending 110 messages before posting keeps a single tick chain. Without it, each
        // setup call would start another chain and the texts would change faster.
        handler.sendEmptyMessage(110);
    }

    /**
     * Flipper handler
     */
    private class FlipHandler extends Handler {
        /**
         * Held weakly so queued messages don't keep the context alive; once it is collected, ticks
         * end.
         */
        WeakReference<Context> contextRef;

        FlipHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        /**
         * Update and reschedule flipper
         *
         * @see Handler#handleMessage(Message)
         */
        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            if (flips.isEmpty()) {
                return;
            }

            Flip flip = flips.get(index);
            setText(flip.getText());
            index++;

            // Wraps to the first flip, so the pairs repeat in a loop.
            if (index >= flips.size()) {
                index = 0;
            }

            // This is the only place a tick is rescheduled, so a stopped preference ends the chain
            // until setup runs again.
            if (!CurrencyPrefs.isFlippingStopped()) {
                handler.sendEmptyMessageDelayed(110, flip.getDelay());
            }
        }
    }
}
