package com.brivovia.payment.sdk.order;

import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.sdk.Product;

import java.util.List;

/**
 * The products the payment server sent at init.
 */
public class ProductRepository {
	public static List<Product> getProducts() {
		return GlobalState.productList;
	}
}
