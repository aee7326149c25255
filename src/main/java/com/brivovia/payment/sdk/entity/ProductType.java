package com.brivovia.payment.sdk.entity;

public enum ProductType {
	ITEM("item"), CURRENCY("currency");

	private final String name;

	ProductType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The type of a Product's int type: 2 is a currency bought at a rate, anything else an item.
	 */
	public static ProductType of(int type) {
		return type == 2 ? CURRENCY : ITEM;
	}
}
