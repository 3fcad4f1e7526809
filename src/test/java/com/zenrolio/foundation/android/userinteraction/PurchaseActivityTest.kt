/*
 * Robolectric tests of PurchaseActivity against the shared PurchaseManager. A test sets up billing
 * behaviour, launches the screen through PurchaseContract, and reads the outcome back through the
 * same contract. The three paths are: staying unpaid until close, finishing as purchased when
 * purchases complete, and closing after a no-connection dialog is dismissed. billing is a
 * singleton, so resetBilling clears it after every test.
 */
package com.zenrolio.foundation.android.userinteraction

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import billing.PurchaseManager
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseActivity
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseConfig
import com.zenrolio.foundation.applicationmanagement.market.Product
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {
    private val billing = PurchaseManager.getInstance()
    private val config = PurchaseConfig(
        Product.Purchase("premium"), R.string.app_name, "Offline rates", "Convert without a network", "",
        "feedback", R.style.Theme_Foundation_Themes_Light, R.style.Theme_Foundation_Themes_Light,
        false, false, false,
    )

    /**
     * The launch Intent comes from the contract, the same way a caller would build it.
     */
    private fun start() = Robolectric.buildActivity(
        PurchaseActivity::class.java,
        PurchaseActivity.PurchaseContract().createIntent(RuntimeEnvironment.getApplication(), config),
    ).setup().get()

    /**
     * Feeds the recorded result code and Intent back through the contract, which returns whether
     * the purchase went through.
     */
    private fun purchasedResult(activity: Activity) =
        PurchaseActivity.PurchaseContract().parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)

    // RedistButton hands clicks from its inner button to its listener
    private fun clickPurchase(activity: Activity) =
        activity.requireViewById<android.view.ViewGroup>(R.id.purchaseButton).getChildAt(0).performClick()

    @After
    fun resetBilling() = billing.reset()

    @Test
    fun showsPriceAndFeaturesAndStaysUnpaid() {
        // The price is set before the screen starts, so it appears in the price text.
        billing.setPrice("premium", "€1.99")
        val activity = start()
        assertEquals("€1.99", activity.requireViewById<TextView>(R.id.priceText).text.toString())
        assertEquals(3, activity.requireViewById<androidx.recyclerview.widget.RecyclerView>(R.id.featuresList).adapter!!.itemCount)

        clickPurchase(activity)
        // The click records a purchase request for "premium", and without a completion the screen
        // stays open.
        assertEquals(listOf("premium"), billing.purchaseRequests)
        assertFalse(activity.isFinishing)

        activity.requireViewById<android.view.View>(R.id.closeButton).performClick()
        assertTrue(activity.isFinishing)
        // Closing by hand finishes the screen, and the contract reads that result as not
        // purchased.
        assertFalse(purchasedResult(activity))
    }

    @Test
    fun completedPurchaseClosesWithPurchasedResult() {
        // With purchases set to complete, a single click finishes the screen and reports it as
        // purchased.
        billing.completePurchases(true)
        val activity = start()
        clickPurchase(activity)
        assertTrue(activity.isFinishing)
        assertTrue(purchasedResult(activity))
    }

    @Test
    fun noConnectionShowsDialogAndClosesOnDismiss() {
        // A failed billing connection makes the screen show an error dialog on start instead of
        // finishing.
        billing.failConnection(true)
        val activity = start()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
        dialog.dismiss()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The screen finishes only after the dismissal's posted work runs.
        assertTrue(activity.isFinishing)
    }
}
