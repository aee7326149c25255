/*
 * Runs one local PaymentServer per JVM with a freshly generated RSA key pair, points the SDK at it
 * through a system property, and fills GlobalState as an initialized India session from the
 * server's products.json. Other helpers report operator results to the server, search view trees
 * for text, and poll conditions while draining the Robolectric main looper. stopService uses that
 * polling to wait out the Google order threads.
 */
package com.brivovia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.country.CountryResolver;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.server.PaymentServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The server stand-in and SDK state for tests. */
public final class TestSupport {
	public static PaymentServer server;
	public static String privateKey, publicKey;

	/** Once per JVM: fresh keys and the server the SDK's URLs point at. */
	public static synchronized void startServer() throws Exception {
		// The keys and the server are static, so every later call reuses them; no call produces
		// new keys.
		if (server != null)
			return;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		// The encoded forms are PKCS#8 for the private key and X.509 for the public one, each kept
		// as Base64 text.
		privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
		publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		server = new PaymentServer("test-app", publicKey);
		server.start();
		// The order calls reach the server through this property, so it must be set before any
		// request.
		System.setProperty("brivovia.payment.server", server.getBaseUrl());
	}

	public static Bundle initParams() throws Exception {
		startServer();
		Bundle params = new Bundle();
		params.putString("app_id", "test-app");
		params.putString("private_key", privateKey);
		params.putString("public_key", publicKey);
		params.putBoolean("debug_mode", false);
		return params;
	}

	/** GlobalState as after a successful Init in India. */
	public static void setUpInitialized() throws Exception {
		startServer();
		GlobalState.appContext = RuntimeEnvironment.getApplication();
		GlobalState.appId = "test-app";
		GlobalState.signKey = privateKey;
		GlobalState.publicKey = publicKey;
		GlobalState.countryCode = "IN";
		GlobalState.country = CountryResolver.fromCode("IN");
		GlobalState.operator = "40445";
		GlobalState.initialized = true;
		GlobalState.productList = new ArrayList<Product>();
		// This is a relative name, so products.json is looked up in PaymentServer's package. Its
		// top-level keys are country ids, and each holds a products array.
		try (InputStream in = PaymentServer.class.getResourceAsStream("products.json")) {
			JSONArray list = new JSONObject(new String(in.readAllBytes(), "UTF-8"))
					.getJSONObject(GlobalState.country.getId()).getJSONArray("products");
			for (int i = 0; i < list.length(); i++) {
				JSONObject p = list.getJSONObject(i);
				GlobalState.productList.add(new Product(p.getString("prd_id"), p.getString("prd_name"), p.getString("price"),
						p.getString("currency_id"), p.getInt("prd_type"), p.getString("rate")));
			}
		}
	}

	public static void operator(String tradeId, String result) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(
				server.getBaseUrl() + "/operator?trade_id=" + tradeId + "&result=" + result).openConnection();
		// Any reply other than 200 fails the calling test.
		assertEquals(200, conn.getResponseCode());
		conn.disconnect();
	}

	/** The first shown text view under view whose text contains text, or null. */
	public static TextView find(View view, String text) {
		// An invisible or gone view hides its whole subtree, so nothing under it is searched.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return (TextView) view;
		// The search is depth-first in child order, so the first match in layout order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** StopService, and the Google loops woken from their sleep until they have ended. */
	public static void stopService() throws Exception {
		CoreDispatcher.getInstance().call(Commands.StopService, null, null, null);
		// Interrupting first cuts the loops' sleep short before the wait begins.
		inLoop("GoogleOrder", true);
		waitFor(() -> !inLoop("GoogleOrder", false));
	}

	/** Whether a loop thread runs; wake ends its sleep as if the 10 s were up. */
	public static boolean inLoop(String loop, boolean wake) {
		boolean found = false;
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : t.getValue())
				if (frame.getClassName().contains(loop)) {
					found = true;
					if (wake)
						t.getKey().interrupt();
					// Stops at the first matching frame, so each thread is interrupted at most
					// once.
					break;
				}
		return found;
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls for up to 10 s; fail throws, so a timeout never returns normally.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// Idling the main looper runs posted main-thread work such as callbacks, and the 20 ms
			// sleep leaves room for background threads.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
