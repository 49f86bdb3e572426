package com.jalroza.medicalworldbuyer.model.response

import java.io.Serializable

/**
 * The cart. Each ProductInfo is one product in it, as the cart screen receives it in its intent.
 */
class CartResponseData {

    class ProductInfo(
        var productUrl: String = "",
        var name: String = "",
        var variation: String = "",
        var price: Int = 0,
        var promotePrice: Int = 0,
        var qty: Int = 1,
        var availableQty: Int = 0
    ) : Serializable
}
