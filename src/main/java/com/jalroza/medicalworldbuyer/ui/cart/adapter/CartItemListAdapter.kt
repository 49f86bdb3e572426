/*
 * Shows the cart's products as rows in a RecyclerView and passes quantity and delete taps on to an
 * ItemClickListener supplied by the owner. The adapter only reads itemList; each ViewHolder keeps
 * a local copy of the bound item and its quantity so its click handler can check stock without
 * going back to the list. bind first resets the row, then sets the price, the quantity and the
 * stock warnings in the language picked by the preference flags read when the holder is created.
 * The listener gets the new quantity or the row position, and the owner is left to update the list
 * and notify the adapter.
 */
package com.jalroza.medicalworldbuyer.ui.cart.adapter

import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jalroza.medicalworldbuyer.R
import com.jalroza.medicalworldbuyer.model.response.CartResponseData
import com.jalroza.medicalworldbuyer.util.LanguageSharedPreference
import com.jalroza.medicalworldbuyer.util.decimalSeparator
import com.jalroza.medicalworldbuyer.util.showToast

/**
 * Each row stands for itemList[position], so the positions handed to the listener index this list.
 */
class CartItemListAdapter(
    val itemList: List<CartResponseData.ProductInfo>,
    private val itemClickListener: ItemClickListener
) :
    RecyclerView.Adapter<CartItemListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the row's layout params are applied.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_item_cart, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bind(itemList[position])
    }


    /**
     * Inner, so onClick can call the adapter's itemClickListener; one holder handles all three
     * button ids through the when in onClick.
     */
    inner class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Mirror of item.qty, set by bind and changed by onClick, so taps made before the next
         * rebind count from the latest value.
         */
        private var qty = 1
        private var item = CartResponseData.ProductInfo()
        val context: Context
        val langSharedPref: LanguageSharedPreference
        val isUnicode: Boolean
        val isZawGyi: Boolean
        val isEnglish: Boolean

        /**
         * The language flags are read once per holder here, so a holder that is reused keeps the
         * flags it read when it was created even if the preference changes later.
         */
        init {
            itemView.findViewById<View>(R.id.btn_increase).setOnClickListener(this)
            itemView.findViewById<View>(R.id.btn_decrease).setOnClickListener(this)
            itemView.findViewById<View>(R.id.btn_delete).setOnClickListener(this)
            context = view.context
            langSharedPref = LanguageSharedPreference(context)
            isUnicode = langSharedPref.getValueBoolean("unicode", false)
            isZawGyi = langSharedPref.getValueBoolean("zawgyi", false)
            isEnglish = langSharedPref.getValueBoolean("english", false)

        }

        fun bind(item: CartResponseData.ProductInfo) {
            this.item = item
            this.qty = item.qty
            // Resets the add icon, the stock-left and out-of-stock labels, the count controls and
            // the struck-through price before the checks below, so a recycled row does not keep
            // the previous item's state.
            itemView.findViewById<ImageView>(R.id.btn_increase)
                .setImageResource(R.drawable.ic_add_count)
            itemView.findViewById<TextView>(R.id.txtStockLeft).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.txtOutofSTOCK).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.layoutCount).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvOriginalPrice).visibility = View.GONE
            Glide.with(context).load(item.productUrl).into(itemView.findViewById<ImageView>(R.id.iv_photo))
            itemView.findViewById<TextView>(R.id.tv_name).text = item.name
            // A promotePrice of 0 means no promotion. For price 12000 and promotePrice 10000, the
            // old price shows struck through and tv_attribute becomes decimalSeparator(10000) + "
            // Ks / " + variation.
            if (item.promotePrice != 0) {
                itemView.findViewById<TextView>(R.id.tvOriginalPrice).text =
                    decimalSeparator(item.price)
                itemView.findViewById<TextView>(R.id.tvOriginalPrice).paintFlags =
                    itemView.findViewById<TextView>(R.id.tvOriginalPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                itemView.findViewById<TextView>(R.id.tvOriginalPrice).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_attribute).text =
                    decimalSeparator(item.promotePrice) + " Ks / " + item.variation
            } else
                itemView.findViewById<TextView>(R.id.tv_attribute).text =
                    decimalSeparator(item.price) + " Ks / " + item.variation
            itemView.findViewById<TextView>(R.id.tv_qty).text = qty.toString()
            // This is the over-stock case: the cart qty is above a nonzero stock. For qty 5 and
            // availableQty 3 the row shows the stock left, a red count, the disabled add icon, the
            // warning overlay, and is dimmed to 0.3. A stock of 0 is left to the check further
            // down.
            if (qty > item.availableQty && item.availableQty != 0) {
                // Each language branch fills the same three texts. If none of the flags is set,
                // the texts keep what they already had.
                if (isUnicode) {
                    itemView.findViewById<TextView>(R.id.txtOutofStock1).text =
                        "\u101c\u102f\u1036\u101c\u1031\u102c\u1000\u103a\u101e\u1031\u102c \u1015\u1005\u1039\u1005\u100a\u103a\u1038\u101c\u1000\u103a\u1000\u103b\u1014\u103a\u1019\u101b\u103e\u102d\u1015\u102b"
                    itemView.findViewById<TextView>(R.id.txtStockLeft).text =
                        "\u1015\u1005\u1039\u1005\u100a\u103a\u1038\u101c\u1000\u103a\u1000\u103b\u1014\u103a ${item.availableQty} \u1001\u102f"
                    itemView.findViewById<TextView>(R.id.txtOutofStock2).text =
                        "\u1015\u1005\u1039\u1005\u100a\u103a\u1038\u1021\u101b\u1031\u1021\u1010\u103d\u1000\u103a \u1015\u103c\u1014\u103a\u101c\u100a\u103a\u1015\u103c\u1004\u103a\u1006\u1004\u103a\u1000\u103c\u100a\u103a\u1037\u1015\u102b"

                } else if (isZawGyi) {
                    itemView.findViewById<TextView>(R.id.txtStockLeft).text =
                        "\u1015\u1005\u1065\u100a\u1039\u1038\u101c\u1000\u1039\u1000\u103a\u1014\u1039 ${item.availableQty} \u1001\u102f"
                    itemView.findViewById<TextView>(R.id.txtOutofStock1).text =
                        "\u101c\u102f\u1036\u1031\u101c\u102c\u1000\u1039\u1031\u101e\u102c \u1015\u1005\u1065\u100a\u1039\u1038\u101c\u1000\u1039\u1000\u103a\u1014\u1039\u1019\u101b\u103d\u102d\u1015\u102b"
                    itemView.findViewById<TextView>(R.id.txtOutofStock2).text =
                        "\u1015\u1005\u1065\u100a\u1039\u1038\u1021\u1031\u101b\u1021\u1010\u103c\u1000\u1039 \u103b\u1015\u1014\u1039\u101c\u100a\u1039\u103b\u1015\u1004\u1039\u1006\u1004\u1039\u107e\u1000\u100a\u1039\u1037\u1015\u102b"

                } else if (isEnglish) {
                    itemView.findViewById<TextView>(R.id.txtStockLeft).text =
                        "only ${item.availableQty} stock left"
                    itemView.findViewById<TextView>(R.id.txtOutofStock1).text =
                        "Insufficient stock"
                    itemView.findViewById<TextView>(R.id.txtOutofStock2).text =
                        "Pls update your cart and try again."

                }
                itemView.findViewById<TextView>(R.id.txtStockLeft).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_qty)
                    .setTextColor(ContextCompat.getColor(context, R.color.red))
                itemView.findViewById<ImageView>(R.id.btn_increase)
                    .setImageResource(R.drawable.ic_add_count_disable)
                itemView.findViewById<ConstraintLayout>(R.id.layoutoutofstock).visibility =
                    View.VISIBLE
                itemView.findViewById<FrameLayout>(R.id.layoutItemCart).alpha = 0.3f

            } else {

                itemView.findViewById<TextView>(R.id.txtStockLeft).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_qty)
                    .setTextColor(ContextCompat.getColor(context, R.color.text_color_black))
                itemView.findViewById<ImageView>(R.id.btn_increase)
                    .setImageResource(R.drawable.ic_add_count)
                itemView.findViewById<ConstraintLayout>(R.id.layoutoutofstock).visibility =
                    View.GONE
                itemView.findViewById<FrameLayout>(R.id.layoutItemCart).alpha = 0.9f

            }
            // Runs after the branch above and overrides it for a stock of 0. For qty 2 and
            // availableQty 0 the else branch first sets alpha 0.9, then this block sets it back to
            // 0.3, shows the overlay and the out-of-stock label, and hides the count controls so
            // the quantity can't be changed.
            if (item.availableQty == 0) {
                itemView.findViewById<FrameLayout>(R.id.layoutItemCart).alpha = 0.3f
                if (isUnicode) {
                    itemView.findViewById<TextView>(R.id.txtOutofStock1).text =
                        "\u101e\u1004\u103a\u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1011\u102c\u1038\u101e\u1031\u102c\u1015\u1005\u1039\u1005\u100a\u103a\u1038\u1019\u103e\u102c \u101c\u1000\u103a\u1000\u103b\u1014\u103a\u1019\u101b\u103e\u102d\u1010\u1031\u102c\u1037\u1015\u102b"

                    // Html.fromHtml renders the bold tags around the product name, which is put
                    // into the markup as it stands.
                    itemView.findViewById<TextView>(R.id.txtOutofStock2).text =
                        Html.fromHtml("<b>\"${item.name}\"</b> \u1000\u102d\u102f \u1008\u1031\u1038\u1001\u103c\u1004\u103a\u1038\u1019\u103e \u1015\u101a\u103a\u1016\u103b\u1000\u103a\u1015\u102b")
                } else if (isZawGyi) {
                    itemView.findViewById<TextView>(R.id.txtOutofStock1).text =
                        "\u101e\u1004\u1039\u1031\u1090\u103c\u1038\u1001\u103a\u101a\u1039\u1011\u102c\u1038\u1031\u101e\u102c\u1015\u1005\u1065\u100a\u1039\u1038\u1019\u103d\u102c \u101c\u1000\u1039\u1000\u103a\u1014\u1039\u1019\u101b\u103d\u102d\u1031\u1010\u102c\u1037\u1015\u102b"
                    itemView.findViewById<TextView>(R.id.txtOutofStock2).text =
                        Html.fromHtml("<b>\"${item.name}\"</b> \u1000\u102d\u102f \u1031\u1008\u1038\u103b\u1001\u1004\u1039\u1038\u1019\u103d \u1015\u101a\u1039\u1016\u103a\u1000\u1039\u1015\u102b")
                } else if (isEnglish) {
                    itemView.findViewById<TextView>(R.id.txtOutofStock1).text = "Product out of stock"
                    itemView.findViewById<TextView>(R.id.txtOutofStock2).text =
                        Html.fromHtml("Please remove <b>\"${item.name}\"</b> from your cart.")
                }


                itemView.findViewById<ConstraintLayout>(R.id.layoutoutofstock).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtOutofSTOCK).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtStockLeft).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.layoutCount).visibility = View.GONE
            }
            // The listener is set again on each bind. Closing only hides the overlay; the next
            // bind shows it again while the stock problem remains.
            itemView.findViewById<ImageView>(R.id.btnclose).setOnClickListener {

                itemView.findViewById<ConstraintLayout>(R.id.layoutoutofstock).visibility =
                    View.GONE
            }
            // At qty 1 the decrease button is disabled, so the count can't go below 1 from this
            // row; removing the item uses btn_delete instead.
            if (qty != 1) {
                itemView.findViewById<ImageView>(R.id.btn_decrease).isEnabled = true
            } else
                itemView.findViewById<ImageView>(R.id.btn_decrease).isEnabled = false

        }


        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.btn_increase -> {
                    // The add icon only looks disabled, so this check is what actually blocks the
                    // tap. For qty 3 and availableQty 3 a toast is shown and qty stays 3. The
                    // listener gets the already incremented value, for example 4 after going from
                    // 3 with a stock of 10.
                    if (qty < item.availableQty) {
                        qty++
                        itemClickListener.onIncreaseClick(adapterPosition, qty)
                    } else if (isUnicode) {
                        // The toast's language follows the same flags as bind. The last fallback
                        // uses the same string as the isUnicode branch, so a user with no flag set
                        // gets that text.
                        context.showToast("\u1015\u1005\u1039\u1005\u100a\u103a\u1038\u1021\u101b\u1031\u1021\u1010\u103d\u1000\u103a \u1011\u1015\u103a\u1019\u101b\u103e\u102d\u1010\u1031\u102c\u1037\u1015\u102b")
                    } else if (isEnglish) {
                        context.showToast("Product unavailable")
                    } else if (isZawGyi) {
                        context.showToast("\u1015\u1005\u1065\u100a\u1039\u1038\u1021\u1031\u101b\u1021\u1010\u103c\u1000\u1039 \u1011\u1015\u1039\u1019\u101b\u103d\u102d\u1031\u1010\u102c\u1037\u1015\u102b")
                    } else
                        context.showToast("\u1015\u1005\u1039\u1005\u100a\u103a\u1038\u1021\u101b\u1031\u1021\u1010\u103d\u1000\u103a \u1011\u1015\u103a\u1019\u101b\u103e\u102d\u1010\u1031\u102c\u1037\u1015\u102b")
                }
                R.id.btn_decrease -> {
                    // Lowers qty only while it is above 1, as a second tap can come before the
                    // rebind that disables this button at qty 1.
                    if (qty > 1) {
                        // Decremented before the callback, so the listener gets the new quantity,
                        // for example 2 after a tap at 3.
                        qty--
                        itemClickListener.onDecreaseClick(adapterPosition, qty)
                    }
                }
                // No check here; the owner decides what to remove, using adapterPosition.
                R.id.btn_delete -> itemClickListener.onDeleteClick(adapterPosition)
            }
        }
    }

    /**
     * Callbacks for the owner of the list. Positions are adapter positions, and qty is the
     * quantity after the change, which the owner is expected to save and show again.
     */
    interface ItemClickListener {
        fun onDecreaseClick(position: Int, qty: Int)

        fun onIncreaseClick(position: Int, qty: Int)

        fun onDeleteClick(position: Int)
    }
}
