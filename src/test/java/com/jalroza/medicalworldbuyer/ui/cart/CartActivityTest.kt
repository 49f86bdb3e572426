/*
 * Robolectric tests that start the cart screen with a chosen product list and language flag, then
 * read each row's views through the RecyclerView and tap its buttons. start clears the language
 * preference and sets it before building the activity, because the row texts depend on it. idle
 * advances the main looper so that posted work and image loads finish. The tests check prices,
 * stock warnings, counts, deletion, texts for each language and row reuse. Glide is torn down
 * after each test.
 */
package com.jalroza.medicalworldbuyer.ui.cart

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jalroza.medicalworldbuyer.R
import com.jalroza.medicalworldbuyer.model.response.CartResponseData.ProductInfo
import com.jalroza.medicalworldbuyer.util.LanguageSharedPreference
import com.jalroza.medicalworldbuyer.version.playStoreVersion

import java.io.File
import java.time.Duration

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The Robolectric runner supplies the Android framework on the JVM, so the activity is built
 * without a device.
 */
@RunWith(RobolectricTestRunner::class)
class CartActivityTest {
    private lateinit var activity: CartActivity
    private lateinit var cart: ArrayList<ProductInfo>

    /**
     * Glide keeps a process-wide instance, and tearing it down keeps one test's image loads out of
     * the next.
     */
    @After
    fun tearDown() {
        Glide.tearDown()
    }

    /** Starts the cart screen as Android does, with the language flag set first (none for null). */
    private fun start(vararg products: ProductInfo, language: String? = null) {
        // Clearing first means a flag set by an earlier start does not survive, so the null case
        // really has no flag.
        val editor = RuntimeEnvironment.getApplication()
            .getSharedPreferences(LanguageSharedPreference.NAME, Context.MODE_PRIVATE).edit().clear()
        if (language != null) editor.putBoolean(language, true)
        // commit writes synchronously, so the flag is stored before the screen is built.
        editor.commit()
        // Kept so tests can read the qty and deletions stored by the screen's callbacks.
        cart = arrayListOf(*products)
        val intent = Intent(RuntimeEnvironment.getApplication(), CartActivity::class.java)
            .putExtra(CartActivity.EXTRA_CART, cart)
        // setup runs create, start, resume and visible, so the RecyclerView has laid out its rows
        // before views are looked up.
        activity = Robolectric.buildActivity(CartActivity::class.java, intent).setup().get()
        idle()
    }

    /**
     * Runs the main-looper tasks due within one second of fake time, and both taps and image loads
     * post their work there.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * The content view is the bare RecyclerView set in onCreate, so it is the first child of
     * android.R.id.content.
     */
    private fun recycler() = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView

    /**
     * Looks the row up by adapter position, and the !! fails the test if no holder is bound there.
     */
    private fun <T : View> view(row: Int, id: Int): T =
        recycler().findViewHolderForAdapterPosition(row)!!.itemView.findViewById<T>(id)

    private fun text(row: Int, id: Int) = view<TextView>(row, id).text.toString()

    private fun shown(row: Int, id: Int) = view<View>(row, id).visibility == View.VISIBLE

    /**
     * Idling after the click lets the rebind from notifyItemChanged or notifyItemRemoved happen
     * before the next assertion.
     */
    private fun tap(row: Int, id: Int) {
        view<View>(row, id).performClick()
        idle()
    }

    @Test
    fun showsEachProductWithPhotoNameCountAndPrice() {
        // A real drawable in the project gives Glide a file path it can decode for row 0's photo.
        val photo = File("src/main/res/drawable/ic_add_count.png").absolutePath
        start(
            ProductInfo(photo, "Aspirin", "1 box", price = 12500, qty = 2, availableQty = 10),
            ProductInfo(name = "Mask", variation = "1 pack", price = 1000, promotePrice = 900, availableQty = 5)
        )
        assertEquals("Aspirin", text(0, R.id.tv_name))
        assertEquals("2", text(0, R.id.tv_qty))
        assertEquals("12,500 Ks / 1 box", text(0, R.id.tv_attribute))
        // A promotePrice of 0 means no promotion, so the struck-through original price stays
        // hidden.
        assertFalse(shown(0, R.id.tvOriginalPrice))
        // Row 1 has promotePrice 900 below its price of 1000, so the original 1,000 shows struck
        // through and the attribute uses 900.
        val original = view<TextView>(1, R.id.tvOriginalPrice)
        assertEquals("1,000", original.text.toString())
        assertTrue(shown(1, R.id.tvOriginalPrice) && original.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("900 Ks / 1 pack", text(1, R.id.tv_attribute))
        val photoView = view<ImageView>(0, R.id.iv_photo)
        // Glide decodes off the main thread, so this polls up to 50 times at 100 ms intervals
        // (about 5 s) and idles each time to deliver the result.
        for (i in 1..50) if (photoView.drawable == null) Thread.sleep(100).also { idle() }
        assertNotNull(photoView.drawable)
    }

    @Test
    fun overStockRowIsWarnedAndDimmedWhileTheOtherStaysNormal() {
        // Row A asks for 5 with only 3 in stock. Row B asks for exactly its stock of 3, which is
        // expected to count as normal.
        start(ProductInfo(name = "A", qty = 5, availableQty = 3), ProductInfo(name = "B", qty = 3, availableQty = 3), language = "english")
        assertEquals(activity.getColor(R.color.red), view<TextView>(0, R.id.tv_qty).currentTextColor)
        assertEquals(R.drawable.ic_add_count_disable, shadowOf(view<ImageView>(0, R.id.btn_increase).drawable).createdFromResId)
        assertTrue(shown(0, R.id.layoutoutofstock) && shown(0, R.id.txtStockLeft))
        assertEquals("only 3 stock left", text(0, R.id.txtStockLeft))
        assertEquals("Insufficient stock", text(0, R.id.txtOutofStock1))
        assertEquals("Pls update your cart and try again.", text(0, R.id.txtOutofStock2))
        // Alpha 0.3 marks the warned row, and the normal row below is expected at 0.9.
        assertEquals(0.3f, view<View>(0, R.id.layoutItemCart).alpha)

        assertEquals(activity.getColor(R.color.text_color_black), view<TextView>(1, R.id.tv_qty).currentTextColor)
        assertEquals(R.drawable.ic_add_count, shadowOf(view<ImageView>(1, R.id.btn_increase).drawable).createdFromResId)
        assertFalse(shown(1, R.id.layoutoutofstock) || shown(1, R.id.txtStockLeft))
        assertEquals(0.9f, view<View>(1, R.id.layoutItemCart).alpha)
    }

    @Test
    fun outOfStockRowHidesCountAndAsksForRemoval() {
        // availableQty 0 is the out-of-stock case, which is checked apart from a qty above a
        // positive stock.
        start(ProductInfo(name = "A", qty = 2, availableQty = 0), ProductInfo(name = "B", availableQty = 5), language = "english")
        assertEquals("Product out of stock", text(0, R.id.txtOutofStock1))
        val remove = view<TextView>(0, R.id.txtOutofStock2).text as Spanned
        assertEquals("Please remove \"A\" from your cart.", remove.toString())
        // Exactly one StyleSpan is expected to style part of the removal message.
        assertEquals(1, remove.getSpans(0, remove.length, StyleSpan::class.java).size)
        assertTrue(shown(0, R.id.layoutoutofstock) && shown(0, R.id.txtOutofSTOCK))
        assertEquals("Out of stock", text(0, R.id.txtOutofSTOCK))
        assertFalse(shown(0, R.id.layoutCount) || shown(0, R.id.txtStockLeft))
        assertEquals(0.3f, view<View>(0, R.id.layoutItemCart).alpha)
    }

    @Test
    fun closeHidesTheWarningPanel() {
        // No language flag is set here, because only the close button's effect on the panel is
        // checked.
        start(ProductInfo(name = "A", availableQty = 0), ProductInfo(name = "B", availableQty = 5))
        tap(0, R.id.btnclose)
        assertFalse(shown(0, R.id.layoutoutofstock))
    }

    @Test
    fun plusRaisesTheCountUpToTheStockThenToasts() {
        // With a stock of 2, the first plus goes from 1 to 2, and the second must leave qty at 2
        // and show a toast instead.
        start(ProductInfo(name = "A", qty = 1, availableQty = 2), ProductInfo(name = "B", availableQty = 5))
        tap(0, R.id.btn_increase)
        assertEquals("2", text(0, R.id.tv_qty))
        tap(0, R.id.btn_increase)
        assertEquals(2, cart[0].qty)
        // This is the expected toast with no language flag, and the language test checks that it
        // equals the toast for the "unicode" flag.
        assertEquals(
            "\u1015\u1005\u1039\u1005\u100a\u103a\u1038\u1021\u101b\u1031\u1021\u1010\u103d\u1000\u103a \u1011\u1015\u103a\u1019\u101b\u103e\u102d\u1010\u1031\u102c\u1037\u1015\u102b",
            ShadowToast.getTextOfLatestToast()
        )
    }

    @Test
    fun minusLowersTheCountAndIsDisabledAtOne() {
        // Starts at qty 2 so that one minus reaches 1, where the button is expected to be
        // disabled.
        start(ProductInfo(name = "A", qty = 2, availableQty = 5), ProductInfo(name = "B", availableQty = 5))
        assertTrue(view<View>(0, R.id.btn_decrease).isEnabled)
        tap(0, R.id.btn_decrease)
        assertEquals("1", text(0, R.id.tv_qty))
        assertEquals(1, cart[0].qty)
        assertFalse(view<View>(0, R.id.btn_decrease).isEnabled)
    }

    @Test
    fun deleteRemovesTheProductAndItsRow() {
        start(ProductInfo(name = "A", availableQty = 5), ProductInfo(name = "B", availableQty = 5))
        tap(0, R.id.btn_delete)
        // The callback removed A from the test's own list, and the single remaining row shows B.
        assertEquals(listOf("B"), cart.map { it.name })
        assertEquals(1, recycler().childCount)
        assertEquals("B", text(0, R.id.tv_name))
    }

    @Test
    fun textsFollowTheChosenLanguage() {
        // Each pass restarts the screen with row 0 over its stock and row 1 out of stock, then
        // taps plus on row 0 (qty 5 against a stock of 3) to raise a toast. Each pass collects six
        // texts: three from row 0, two from row 1, then the toast.
        val texts = listOf("unicode", "zawgyi", "english", null).map { language ->
            start(ProductInfo(name = "A", qty = 5, availableQty = 3), ProductInfo(name = "B", availableQty = 0), language = language)
            tap(0, R.id.btn_increase)
            listOf(R.id.txtOutofStock1, R.id.txtOutofStock2, R.id.txtStockLeft).map { text(0, it) } +
                listOf(R.id.txtOutofStock1, R.id.txtOutofStock2).map { text(1, it) } + ShadowToast.getTextOfLatestToast()
        }
        val (unicode, zawgyi, english, none) = texts
        // Each of the six texts must differ between the three flags, so every flag yields its own
        // text.
        for (i in unicode.indices) assertEquals(3, setOf(unicode[i], zawgyi[i], english[i]).size)
        for (myanmar in listOf(unicode, zawgyi)) {
            // Index 2 is row 0's stock-left text, which must name the stock of 3, and index 4 is
            // row 1's removal text, which must quote "B".
            assertTrue(myanmar[2].contains("3") && myanmar[4].contains("\"B\"") && myanmar.none { it.isEmpty() })
        }
        assertEquals("Product unavailable", english.last())
        // With no flag all five row texts are empty, while the toast falls back to the same text
        // as the unicode flag.
        assertEquals(listOf("", "", "", "", "", unicode.last()), none)
    }

    @Test
    fun aReusedRowDropsThePreviousProductsState() {
        // Deleting A moves B's row to position 0, and A's out-of-stock state must not carry over
        // to B after the rebind.
        start(ProductInfo(name = "A", availableQty = 0), ProductInfo(name = "B", qty = 1, availableQty = 5))
        tap(0, R.id.btn_delete)
        tap(0, R.id.btn_increase)
        assertFalse(shown(0, R.id.txtOutofSTOCK))
        assertTrue(shown(0, R.id.layoutCount))
        // The same check for promotions: once the promoted A is deleted, B, which has no
        // promotePrice, must hide the original price.
        start(ProductInfo(name = "A", price = 1000, promotePrice = 900, availableQty = 5), ProductInfo(name = "B", price = 2000, availableQty = 5))
        tap(0, R.id.btn_delete)
        tap(0, R.id.btn_increase)
        assertFalse(shown(0, R.id.tvOriginalPrice))
    }

    @Test
    fun playStoreVersionIsEmptyUntilSet() {
        // The property is expected to start empty.
        assertEquals("", playStoreVersion)
        playStoreVersion = "2.0"
        assertEquals("2.0", playStoreVersion)
        // Put back to empty so the property ends as it began.
        playStoreVersion = ""
    }
}
