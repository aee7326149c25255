/*
 * Drives the SDK end to end under Robolectric the way a game would. It creates a new RSA key pair
 * and starts a local PaymentServer with the public key. It then sets the system property that
 * HttpUtil reads, so the SDK's requests go to that server. Init, GetProductList and Pay are all
 * sent through CoreDispatcher with one listener. Init reports success through that listener and
 * not through call()'s return, so the test waits on a latch before it asks for products. The first
 * returned product is the one it pays for.
 */
package com.brivovia.payment.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.core.internal.CoreHolder;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.server.PaymentServer;
import com.brivovia.payment.ui.PaymentActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays a game's part, under Robolectric, against the payment server stand-in on 127.0.0.1: sets
 * the listener, runs Init, GetProductList and Pay through CoreDispatcher, starts the SDK activity
 * when callback 0 comes, and prints every callback and the page that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	/**
	 * The listener counts this down once, on CODE_INIT_SUCCESS. play() waits on it for up to 10
	 * seconds.
	 */
	private final CountDownLatch initDone = new CountDownLatch(1);
	/**
	 * Set in play() before any command is sent, because the listener needs it to start the SDK
	 * activity.
	 */
	private Activity game;

	private final SDKCallbackListener listener = new SDKCallbackListener() {
		@Override
		public void callback(int code, Bundle data) {
			System.out.println("[game] callback " + code + " " + data);
			if (code == CODE_INIT_SUCCESS) {
				initDone.countDown();
			} else if (code == CODE_START_ACTIVITY) {
				// The SDK asks the game to start its activity with the Intent it gives.
				Intent intent = data.getParcelable("intent");
				// setClass replaces any component named in the SDK's Intent with PaymentActivity.
				// Robolectric only records the start, so the next line builds and sets up the
				// recorded Intent's activity, and only then does its page exist.
				game.startActivity(intent.setClass(game, PaymentActivity.class));
				Robolectric.buildActivity(PaymentActivity.class, shadowOf(game).getNextStartedActivity()).setup();
				System.out.println("[game] SDK page opened: "
						+ CoreHolder.getInstance().getPageController().getCurrentPage().getClass().getSimpleName());
			}
		}

		@Override
		public void onErrorResponse(SDKError error) {
			System.out.println("[game] error " + error.getCode() + ": " + error.getMessage());
		}
	};

	@Test
	public void play() throws Exception {
		// Both keys go to Init as Base64 of their standard encodings: PKCS#8 for the private key,
		// which Signer decodes, and X.509 for the public key.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		String privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
		String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		// The server gets the same app id and public key that Init receives below.
		PaymentServer server = new PaymentServer("example-game", publicKey);
		server.start();
		// The setting that points the SDK's server URLs at this machine
		System.setProperty("brivovia.payment.server", server.getBaseUrl());

		game = Robolectric.buildActivity(Activity.class).setup().get();
		// A SIM country of "in" lets a SIM-based lookup, as GlobalState.load does, find India in
		// the country table. PaymentBootstrap then sends that country's id with the product
		// request.
		shadowOf(game.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
		CoreDispatcher sdk = CoreDispatcher.getInstance();
		sdk.setCallbackListener(listener);

		Bundle init = new Bundle();
		init.putString("app_id", "example-game");
		init.putString("private_key", privateKey);
		init.putString("public_key", publicKey);
		sdk.call(Commands.Init, init, game, listener);
		// await returns false on timeout. The test then fails instead of asking for products
		// before init success has arrived.
		if (!initDone.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("no init success");
		}

		// The first element of the "productlist" array is itself the list of products, so get(0)
		// unwraps it before each item is cast to Product.
		List<?> products = (List<?>) sdk.call(Commands.GetProductList, null, game, listener)
				.getParcelableArrayList("productlist").get(0);
		for (Object item : products) {
			Product product = (Product) item;
			System.out.println("[game] product " + product.getId() + ": " + product.getName() + ", "
					+ product.getPrice() + " " + product.getCurrencyId());
		}

		Bundle pay = new Bundle();
		pay.putString("product_id", ((Product) products.get(0)).getId());
		pay.putString("cp_order_id", "game-order-1");
		sdk.call(Commands.Pay, pay, game, listener);
		server.stop();
	}
}
