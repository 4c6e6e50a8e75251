/*
 * Starts the server replacement in this JVM and gives tests the helpers that talk to it. The
 * server listens on the port named by the travel.host system property, and post and loginAs reach
 * that same host, so start must have run before them. The started flag is kept in a system
 * property rather than a field, so test classes that each call start share one server. idleUntil
 * lets replies that are posted to the Robolectric main looper run while a test waits.
 */
package com.taldavo.travel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taldavo.travel.api.PPApi;
import com.taldavo.travel.utils.SharedPreferencesUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/** Test helper: the server replacement in-process (once per JVM) and fixtures through its calls. */
public class TestServer {

	/**
	 * Seeded from the clock so that numbers differ between runs. incrementAndGet gives each caller
	 * its own value, even when callers run at the same time.
	 */
	private static final AtomicLong PHONES = new AtomicLong(System.nanoTime() % 100000000L);

	/**
	 * Being synchronized, together with the flag, means only the first caller starts the server.
	 * The port is the text after the first ':', so "localhost:8080" gives 8080. A missing
	 * travel.host or a non-numeric port fails inside the try and comes out as an
	 * IllegalStateException.
	 */
	public static synchronized void start() {
		if (System.getProperty("travel.test.started") != null) {
			return;
		}
		String host = System.getProperty("travel.host");
		try {
			server.TravelServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// The flag is set only after a successful start, so a start that failed is tried again on
		// the next call.
		System.setProperty("travel.test.started", "1");
	}

	/** A phone number no earlier test in this JVM used. */
	public static String newPhone() {
		// 7919 shares no factor with 10^9, so distinct counter values less than 10^9 apart map to
		// distinct nine-digit tails. For example, counter 5 gives 5 × 7919 = 39595, which becomes
		// "13000039595". The result always has 11 digits and starts with 13.
		return "13" + String.format("%09d", (PHONES.incrementAndGet() * 7919) % 1000000000L);
	}

	/** Posts a form to a server call ("add", "login", ...) and returns the reply. */
	public static String post(String call, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			// keyValues is read as key/value pairs. Only the values are URL-encoded. An odd count
			// or a null value throws, and the exception is wrapped below.
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("travel.host")
					+ "/qlx/admin/index.php/conductorApi/" + call).openConnection();
			// Writing to the output stream with doOutput set sends the form as a POST body.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws for an HTTP error status, so a failed call surfaces as an
			// exception, never as an error page.
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs in through the server and keeps the user as WelcomeActivity and PPApi do; returns the user id. */
	public static int loginAs(String phone, String password) throws Exception {
		// The reply must carry an integer id and tag, or getInt throws; a wrong password therefore
		// fails here.
		JSONObject json = new JSONObject(post("login", "phone", phone, "password", password));
		SharedPreferencesUtil.putString("user_account", phone);
		SharedPreferencesUtil.putString("user_password", password);
		SharedPreferencesUtil.putInteger("user_id", json.getInt("id"));
		SharedPreferencesUtil.putInteger("user_type", json.getInt("tag"));
		// Tag 2 takes its nickname from "name" and other tags from "username". optString gives ""
		// when the key is absent.
		SharedPreferencesUtil.putString("user_nick", json.getInt("tag") == 2 ? json.optString("name") : json.optString("username"));
		// A second request fetches the profile and hands the raw reply to PPApi.saveUserInfo, so
		// screens that read the profile find it in place.
		PPApi.saveUserInfo(post("user_info", "id", json.getInt("id") + "", "tags", json.getInt("tag") + ""));
		return json.getInt("id");
	}

	/** Runs the main looper until the condition holds; false after about 10 s. */
	public static boolean idleUntil(BooleanSupplier condition) {
		// 500 rounds with a 20 ms sleep come to about 10 s, plus the time spent idling.
		for (int i = 0; i < 500; i++) {
			// Pending main-thread work runs before each check, so a reply callback that is already
			// posted is seen on the same round.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
