// Stand-in for Google Analytics' HitBuilders (the analytics service can't be had): each builder
// makes a hit with the measurement fields of its kind ("t" is the hit type).
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder> {
		private final Map<String, String> fields = new HashMap<String, String>();

		HitBuilder(String hitType) {
			// Keys here lack the "&" prefix of the real builders' keys, such as "&t".
			fields.put("t", hitType);
		}

		T set(String name, Object value) {
			if (value != null) fields.put(name, String.valueOf(value));
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(fields);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			super("screenview");
		}

		/** Takes the utm_* campaign parameters of the url's query. */
		public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
			Uri uri = Uri.parse(url.contains("?") ? url : "?" + url);
			set("cn", uri.getQueryParameter("utm_campaign"));
			set("cs", uri.getQueryParameter("utm_source"));
			set("cm", uri.getQueryParameter("utm_medium"));
			set("ck", uri.getQueryParameter("utm_term"));
			set("cc", uri.getQueryParameter("utm_content"));
			return set("gclid", uri.getQueryParameter("gclid"));
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			return set("ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("el", label);
		}

		public EventBuilder setValue(long value) {
			return set("ev", value);
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
		public TransactionBuilder() {
			super("transaction");
		}

		public TransactionBuilder setTransactionId(String id) {
			return set("ti", id);
		}

		public TransactionBuilder setAffiliation(String affiliation) {
			return set("ta", affiliation);
		}

		public TransactionBuilder setRevenue(double revenue) {
			return set("tr", revenue);
		}

		public TransactionBuilder setTax(double tax) {
			return set("tt", tax);
		}

		public TransactionBuilder setShipping(double shipping) {
			return set("ts", shipping);
		}

		public TransactionBuilder setCurrencyCode(String currencyCode) {
			return set("cu", currencyCode);
		}
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {
		public ItemBuilder() {
			super("item");
		}

		public ItemBuilder setTransactionId(String id) {
			return set("ti", id);
		}

		public ItemBuilder setName(String name) {
			return set("in", name);
		}

		public ItemBuilder setSku(String sku) {
			return set("ic", sku);
		}

		public ItemBuilder setPrice(double price) {
			return set("ip", price);
		}

		public ItemBuilder setQuantity(long quantity) {
			return set("iq", quantity);
		}

		public ItemBuilder setCategory(String category) {
			return set("iv", category);
		}

		public ItemBuilder setCurrencyCode(String currencyCode) {
			return set("cu", currencyCode);
		}
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder> {
		public TimingBuilder() {
			super("timing");
		}

		public TimingBuilder setCategory(String category) {
			return set("utc", category);
		}

		public TimingBuilder setValue(long value) {
			return set("utt", value);
		}

		public TimingBuilder setVariable(String variable) {
			return set("utv", variable);
		}

		public TimingBuilder setLabel(String label) {
			return set("utl", label);
		}
	}

	public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
		public ExceptionBuilder() {
			super("exception");
		}

		public ExceptionBuilder setDescription(String description) {
			return set("exd", description);
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			return set("exf", fatal ? 1 : 0);
		}
	}
}
