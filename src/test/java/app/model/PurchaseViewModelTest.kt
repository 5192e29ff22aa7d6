/*
 * Checks how the application's repository applies a purchase list to subscription records, using
 * one list changed in three steps.
 */
package app.model

import org.robolectric.RuntimeEnvironment
import com.android.billingclient.api.Purchase
import com.dalrarel.colorizememories.ColorizeMemoriesApplication
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseViewModelTest {
    /**
     * Taken from the application that Robolectric creates for the test.
     */
    private val viewModel = (RuntimeEnvironment.getApplication() as ColorizeMemoriesApplication).repository

    /**
     * Purchase parses this JSON. Only productId and purchaseToken are set, the signature is empty,
     * and that is enough for matching by sku.
     */
    private fun purchase(sku: String, token: String) = Purchase("""{"productId":"$sku","purchaseToken":"$token"}""", "")
    /**
     * Reduces each record to the two fields under test, so the lists compare by value.
     */
    private fun flags(list: List<BillingManager>) = list.map { it.subscribed to it.purchaseToken }

    @Test
    fun applyPurchasesMatchesBySkuAndReportsOnlyFlagChanges() {
        val a = BillingManager(sku = "a", purchaseToken = "a0", subscribed = true)
        val b = BillingManager(sku = "b", purchaseToken = null)
        val c = BillingManager(sku = "c", purchaseToken = "c0")
        val list = listOf(a, b, c)
        // b bought twice: the last token is kept; a is no longer bought; c unchanged
        assertTrue(viewModel.applyPurchases(list, listOf(purchase("b", "b1"), purchase("x", "x1"), purchase("b", "b2"))))
        assertEquals(listOf(false to "a0", true to "b2", false to "c0"), flags(list))

        // same flags: nothing reported, and a new token is not written without a flag change
        assertFalse(viewModel.applyPurchases(list, listOf(purchase("b", "b3"))))
        assertEquals(listOf(false to "a0", true to "b2", false to "c0"), flags(list))

        // null purchases unsubscribe everything; null subscriptions report no change
        assertTrue(viewModel.applyPurchases(list, null))
        assertEquals(listOf(false to "a0", false to "b2", false to "c0"), flags(list))
        assertFalse(viewModel.applyPurchases(null, listOf(purchase("a", "a1"))))
    }
}
