/*
 * Immutable, serializable value for one product. Price and rate are kept as the text received, and
 * ProductType.of maps the int type to an item or a currency.
 */
package com.brivovia.payment.sdk;

import java.io.Serializable;

/**
 * A product of the game. Type 1 is an item, type 2 a currency bought at a rate.
 */
public class Product implements Serializable {
	/**
	 * A fixed version id keeps serialized products readable as long as the field layout does not
	 * change.
	 */
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;
	private final String price;
	private final String currencyId;
	private final int type;
	private final String rate;

	public Product(String id, String name, String price, String currencyId, int type, String rate) {
		this.id = id;
		this.name = name;
		this.price = price;
		this.currencyId = currencyId;
		this.type = type;
		this.rate = rate;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public int getType() {
		return type;
	}

	public String getRate() {
		return rate;
	}
}
