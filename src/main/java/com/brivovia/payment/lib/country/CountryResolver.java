package com.brivovia.payment.lib.country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The countries the SDK serves: ISO code, the payment server's country id (the ISO numeric code)
 * and the name shown in the country choice.
 */
public class CountryResolver {

	private static final String[][] TABLE = {
			{ "IN", "356", "India" },
			{ "ID", "360", "Indonesia" },
			{ "TH", "764", "Thailand" },
			{ "VN", "704", "Vietnam" },
			{ "MY", "458", "Malaysia" },
			{ "PH", "608", "Philippines" },
			{ "EG", "818", "Egypt" },
			{ "SA", "682", "Saudi Arabia" },
	};

	private static final List<Country> countries = new ArrayList<Country>();

	static {
		for (String[] row : TABLE) {
			countries.add(new Country(row[0], row[1], row[2]));
		}
	}

	public static class Country {
		private final String code;
		private final String id;
		private final String name;

		Country(String code, String id, String name) {
			this.code = code;
			this.id = id;
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * The country of an ISO code in any case, or null when the table doesn't have it.
	 */
	public static Country fromCode(String code) {
		for (Country country : countries) {
			if (country.code.equalsIgnoreCase(code)) {
				return country;
			}
		}
		return null;
	}

	public static List<Country> getCountries() {
		return Collections.unmodifiableList(countries);
	}
}
