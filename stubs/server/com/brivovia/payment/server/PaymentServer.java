package com.brivovia.payment.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the maker's payment server, which is not to be had. It speaks the SDK's wire
 * protocol on 127.0.0.1: each signed form POST to /sdk/api.htm is verified with the app's public
 * key (403 when it does not verify), then one of five services answers from what it was sent:
 * the product list (from products.json next to this class), operator (SMS) and WAP orders with
 * fresh trade ids kept in memory, the order query, and the notify sync (recorded with its
 * content). Orders are paid or failed through GET /operator?trade_id=X&result=paid|failed (the
 * operator's report) or through the WAP pay page /pay?trade_id=X and its /pay/confirm link.
 */
public class PaymentServer {

	private static final String BACK_URL = "https://pay.example/sdk/back.htm?trade_id=";
	private static final String[] ORDER_FIELDS = { "trade_id", "order_time", "ext_info" };

	private final String appId;
	private final PublicKey publicKey;
	/** country id -> { sms_number, products } */
	private final JSONObject countries;
	private final Map<String, JSONObject> orders = new HashMap<>();
	private final Map<String, List<JSONObject>> syncs = new HashMap<>();
	private int sequence;
	private HttpServer http;

	private interface Route {
		void answer(HttpExchange ex) throws Exception;
	}

	public PaymentServer(String appId, String publicKeyBase64) throws Exception {
		this.appId = appId;
		publicKey = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyBase64)));
		try (InputStream in = PaymentServer.class.getResourceAsStream("products.json")) {
			countries = new JSONObject(new String(in.readAllBytes(), UTF_8));
		}
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/sdk/api.htm", ex -> handle(ex, this::api));
		http.createContext("/operator", ex -> handle(ex, this::operator));
		http.createContext("/pay", ex -> handle(ex, this::pay));
		http.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized List<JSONObject> getSyncs(String tradeId) {
		return new ArrayList<>(syncs.getOrDefault(tradeId, new ArrayList<>()));
	}

	private synchronized void handle(HttpExchange ex, Route route) {
		try {
			route.answer(ex);
		} catch (Exception e) {
			try {
				reply(ex, 500, "text/plain", String.valueOf(e));
			} catch (IOException ignored) {
				// the exchange is closed below
			}
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex) throws Exception {
		Map<String, String> params = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
		if (!verified(params)) {
			reply(ex, 403, "text/plain", "signature refused");
			return;
		}
		JSONObject req = new JSONObject(params.get("req_data"));
		JSONObject country = countries.optJSONObject(req.optString("country_id"));
		JSONObject order = orders.get(req.optString("trade_id"));
		JSONObject rsp = null;
		String error = null;
		switch (params.get("service")) {
		case "com.9game.product.list":
			if (country == null) {
				error = "unknown country";
			} else {
				rsp = new JSONObject().put("products", country.getJSONArray("products"));
			}
			break;
		case "com.9game.phone.order.create":
			if (country == null) {
				error = "unknown country";
			} else {
				order = newOrder(req);
				rsp = new JSONObject(order, ORDER_FIELDS).put("sms_number", country.getString("sms_number"))
						.put("sms_content", "PAY " + order.getString("trade_id") + " " + order.getString("order_amt"));
			}
			break;
		case "com.9game.wap.order.create":
			order = newOrder(req);
			rsp = new JSONObject(order, ORDER_FIELDS).put("pay_url",
					getBaseUrl() + "/pay?trade_id=" + order.getString("trade_id"));
			break;
		case "com.9game.order.query":
			if (order == null) {
				error = "unknown trade";
			} else {
				rsp = new JSONObject(order, ORDER_FIELDS).put("order_status", order.getString("order_status"));
			}
			break;
		case "com.9game.notify.sync":
			if (order == null) {
				error = "unknown trade";
			} else {
				JSONObject content = req.optJSONObject("content");
				syncs.computeIfAbsent(order.getString("trade_id"), k -> new ArrayList<>())
						.add(content == null ? new JSONObject() : content);
			}
			break;
		default:
			error = "unknown service";
		}
		JSONObject answer = new JSONObject().put("status", error == null ? "ok" : "error")
				.put("msg", error == null ? "success" : error).putOpt("rsp_data", rsp);
		reply(ex, 200, "application/json", answer.toString());
	}

	/** A new unpaid order with a fresh trade id, holding what the pay page shows. */
	private JSONObject newOrder(JSONObject req) throws Exception {
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		JSONObject order = new JSONObject().put("trade_id", "T" + time + String.format("%05d", ++sequence))
				.put("order_status", "unpaid").put("order_time", time)
				.put("ext_info", req.optString("attach_info")).put("prd_name", req.optString("prd_name"))
				.put("order_amt", req.optString("order_amt")).put("currency_id", req.optString("currency_id"));
		orders.put(order.getString("trade_id"), order);
		return order;
	}

	private void operator(HttpExchange ex) throws Exception {
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		JSONObject order = orders.get(query.get("trade_id"));
		if (order == null) {
			reply(ex, 404, "text/plain", "unknown trade");
			return;
		}
		order.put("order_status", query.get("result"));
		reply(ex, 200, "text/plain", "ok");
	}

	private void pay(HttpExchange ex) throws Exception {
		String tradeId = form(ex.getRequestURI().getRawQuery()).get("trade_id");
		JSONObject order = orders.get(tradeId);
		if (order == null) {
			reply(ex, 404, "text/plain", "unknown trade");
		} else if (ex.getRequestURI().getPath().equals("/pay/confirm")) {
			order.put("order_status", "paid");
			ex.getResponseHeaders().set("Location", BACK_URL + tradeId);
			reply(ex, 302, "text/plain", "");
		} else {
			reply(ex, 200, "text/html", "<html><body><p>" + order.getString("prd_name") + ": "
					+ order.getString("order_amt") + " " + order.getString("currency_id") + "</p><a href=\""
					+ getBaseUrl() + "/pay/confirm?trade_id=" + tradeId + "\">Pay</a></body></html>");
		}
	}

	/** The app's id matches and the sign verifies over the sorted key=value pairs without it. */
	private boolean verified(Map<String, String> params) {
		String sign = params.get("sign");
		if (!appId.equals(params.get("app_id")) || sign == null) {
			return false;
		}
		StringBuilder source = new StringBuilder();
		for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
			if (!param.getKey().equals("sign")) {
				source.append(source.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(param.getValue());
			}
		}
		try {
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(publicKey);
			verifier.update(source.toString().getBytes(UTF_8));
			return verifier.verify(Base64.getDecoder().decode(sign));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return map;
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
