/*
 * Shows the cart passed in the intent as a RecyclerView built in code and applies the row
 * callbacks to the list it holds. onCreate must run first, because it sets cart and adapter, which
 * every callback uses. A count change stores the qty the row sends and rebinds that row. A
 * deletion removes the product and tells the adapter.
 */
package com.jalroza.medicalworldbuyer.ui.cart

import android.app.Activity
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalroza.medicalworldbuyer.model.response.CartResponseData
import com.jalroza.medicalworldbuyer.ui.cart.adapter.CartItemListAdapter

/**
 * The cart screen: shows the cart from its intent (an ArrayList of ProductInfo under EXTRA_CART)
 * and keeps the counts and deletions that its rows send.
 */
class CartActivity : Activity(), CartItemListAdapter.ItemClickListener {
    private lateinit var cart: ArrayList<CartResponseData.ProductInfo>
    private lateinit var adapter: CartItemListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast fails if the extra is missing or is not an ArrayList, and the unchecked cast
        // does not check the element type.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        cart = intent.getSerializableExtra(EXTRA_CART) as ArrayList<CartResponseData.ProductInfo>
        adapter = CartItemListAdapter(cart, this)
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        setContentView(recyclerView)
    }

    override fun onDecreaseClick(position: Int, qty: Int) {
        setQty(position, qty)
    }

    override fun onIncreaseClick(position: Int, qty: Int) {
        setQty(position, qty)
    }

    /**
     * Plus and minus share this path and store the qty they are given without checking it against
     * availableQty.
     */
    private fun setQty(position: Int, qty: Int) {
        cart[position].qty = qty
        adapter.notifyItemChanged(position)
    }

    /**
     * The list shrinks before the notify so the adapter's item count already matches when it
     * removes the row.
     */
    override fun onDeleteClick(position: Int) {
        cart.removeAt(position)
        adapter.notifyItemRemoved(position)
    }

    companion object {
        const val EXTRA_CART = "cart"
    }
}
