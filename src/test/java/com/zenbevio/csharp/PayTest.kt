/*
 * Exercises GooglePayBridge's price list, purchases, config retries, owned-product search,
 * consumption and subscription support. Results are read from the messages sent to the game and
 * from lines under the GooglePay tag. setPayLisenter runs after each launch and before any bridge
 * call.
 */
package com.zenbevio.csharp

import android.os.Looper
import com.framework.pay.GooglePay
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayTest {
    /**
     * The second price has one decimal, so the round trip shows that it comes back with two.
     */
    private val prices = """{"groupIndex":2,"inAppProductInfo":[
        {"name":"Gems","shopItemId":"1","payId":"gems_100","consumable":true,"price":"0.99"},
        {"name":"Pass","shopItemId":"2","payId":"pass","consumable":false,"price":"4.5"}]}"""

    @Before
    fun start() {
        GameRun.start()
        GooglePayBridge.setPayLisenter()
    }

    @Test
    fun priceListRoundTripAndDroppedBatches() {
        GooglePayBridge.getShopMoneyLocal(prices)
        assertEquals(listOf("[gems_100:0.99, pass:4.50]"), GameRun.sent("onRequestProductsComplete"))
        assertEquals("[gems_100:0.99, pass:4.50]", GooglePayBridge.getMoneyLocalData())

        // A non-numeric price and an empty string are both dropped. Products are requested only
        // once, and the cached list stays as before.
        GooglePayBridge.getShopMoneyLocal(prices.replace("4.5", "free"))
        GooglePayBridge.getShopMoneyLocal("")
        assertEquals(1, GameRun.logs("GooglePay").count { it.startsWith("requestGoogleProducts") })
        assertEquals("[gems_100:0.99, pass:4.50]", GooglePayBridge.getMoneyLocalData())
    }

    @Test
    fun purchaseEndsUnpaidUnlessTheTestApprovesIt() {
        GooglePayBridge.purchaseProductWithIndentifier("gems_100", "3", "0", "p", "e", "g")
        // Without approval, the purchase ends in one failure message and no completion.
        assertEquals(1, GameRun.sent("onPurchaseFail").size)
        assertTrue(GameRun.sent("onPurchaseComplete").isEmpty())

        // Approval covers only the next purchase.
        GooglePay.approveNextPurchase()
        GooglePayBridge.purchaseProductWithIndentifier("gems_100", "3", "0", "p", "e", "g")
        assertTrue(GameRun.sent("onPurchaseComplete").single().contains("\"productId\":\"gems_100\""))
    }

    @Test
    fun configRequestIsRetriedThreeTimes() {
        assertNull(GooglePayBridge.getPayConfig())
        // Fifteen seconds of looper time lets every retry run. The four failures are the first
        // request plus three retries.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) }
        assertEquals(4, GameRun.sent("onPurchaseConfigDataFailed").size)
    }

    @Test
    fun nothingOwnedConsumeAndNoSubscriptions() {
        GooglePayBridge.searchAllProduct()
        // The sleep gives the search time to finish before the test checks that nothing owned was
        // reported.
        Thread.sleep(300)
        assertTrue(GameRun.sent("onSearchProduct").isEmpty())
        GooglePayBridge.setPayProcessComplete("token-1", true)
        assertEquals("consume token-1", GameRun.logs("GooglePay").last())
        assertFalse(GooglePayBridge.supportSubs())
    }
}
