/*
 * Robolectric checks of several foundation pieces, each built directly under a light Foundation
 * theme. RedistButton is checked for reading its attributes and for blocking clicks when busy or
 * disabled. PreferencesRecyclerView is checked for clearing its adapter after a delay. The
 * cross-promo drawer is checked for its layout order, doOnResumeOrNull for running only once, and
 * Product for surviving a Parcel round trip.
 */
package com.zenrolio.foundation.android.userinteraction

import android.graphics.Color
import android.os.Looper
import android.os.Parcel
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.zenrolio.androidx.lifecycle.doOnResumeOrNull
import com.zenrolio.foundation.android.components.RedistButton
import com.zenrolio.foundation.android.userinteraction.drawer.CrossPromoDrawerPlusAppListView
import com.zenrolio.foundation.android.userinteraction.preference.PreferencesRecyclerView
import com.zenrolio.foundation.applicationmanagement.market.Product
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FoundationViewsTest {
    /**
     * Material views need a theme that supplies their attributes, so every view here uses this
     * themed wrapper.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Foundation_Themes_Light)

    @Test
    fun redistButtonReadsItsAttributesAndBlocksClicksWhenBusyOrDisabled() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.text, "Rate")
            .addAttribute(R.attr.backgroundTint, "#FFFFFFFF")
            .build()
        val button = RedistButton(context, attrs)
        // Child 0 is the inner MaterialButton that shows the text, and child 1 is the progress
        // indicator.
        val inner = button.getChildAt(0) as MaterialButton
        assertEquals("Rate", inner.text.toString())
        assertEquals(Color.WHITE, inner.backgroundTintList!!.defaultColor)
        assertTrue(inner.textSize > 0)

        // setOnClickListener makes a View clickable, so the later checks show the effect of state
        // and enabled rather than a missing listener.
        button.setOnClickListener { }
        // The PROGRESS state shows the spinner and makes the inner button unclickable.
        button.state = RedistButton.State.PROGRESS
        assertEquals(View.VISIBLE, (button.getChildAt(1) as CircularProgressIndicator).visibility)
        assertFalse(inner.isClickable)
        button.state = RedistButton.State.TEXT
        assertTrue(inner.isClickable)
        // Disabling wins over state: going through PROGRESS and back to TEXT still leaves the
        // inner button unclickable.
        button.isEnabled = false
        assertFalse(inner.isClickable)
        button.state = RedistButton.State.PROGRESS
        button.state = RedistButton.State.TEXT
        assertFalse(inner.isClickable)
    }

    @Test
    fun preferencesRecyclerViewClearsItsAdapterLater() {
        val list = PreferencesRecyclerView(context)
        // Attaching the list to an activity gives it a window, so its delayed main-thread work can
        // run.
        Robolectric.setupActivity(android.app.Activity::class.java).setContentView(list)
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
            override fun getItemCount() = 0
        }
        list.adapter = adapter
        // Setting null does not clear the adapter at once; it is cleared within 300 ms of looper
        // time.
        list.adapter = null
        assertNotNull(list.adapter)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        assertNull(list.adapter)
        // an adapter set before the delayed clear runs stays
        list.adapter = null
        // A new adapter set before the delayed clear runs cancels that clear.
        list.adapter = adapter
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        assertEquals(adapter, list.adapter)
    }

    @Test
    fun crossPromoListPutsTheCloseStripOnTop() {
        val list = CrossPromoDrawerPlusAppListView(context)
        // One image view followed by four text views; child 0 is the strip that must span the
        // width.
        list.addView(ImageView(context))
        repeat(4) { list.addView(TextView(context)) }
        // Exact 1080x1000 specs give a known width, so child 0's width can be compared with 1080.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1000)
        assertEquals(1080, list.getChildAt(0).width)
        assertTrue(list.getChildAt(1).top >= list.getChildAt(0).bottom)
    }

    @Test
    fun doOnResumeOrNullRunsOnce() {
        val owner = object : LifecycleOwner {
            // createUnsafe skips the main-thread checks, so lifecycle events can be driven
            // directly from the test.
            override val lifecycle = LifecycleRegistry.createUnsafe(this)
        }
        var runs = 0
        owner.lifecycle.doOnResumeOrNull { runs++ }
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // The block runs on the first resume only; pausing and resuming again does not run it a
        // second time.
        assertEquals(1, runs)
    }

    @Test
    fun productSurvivesAParcel() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(Product.Purchase("premium"), 0)
        // The parcel is rewound to position 0 before reading, otherwise the read would start after
        // the written data.
        parcel.setDataPosition(0)
        assertEquals(Product.Purchase("premium"), parcel.readParcelable<Product>(Product::class.java.classLoader))
    }
}
