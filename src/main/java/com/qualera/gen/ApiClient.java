/*
 * Wraps Volley with one static RequestQueue for all calls, built on the application context.
 * sendRequest sends a params map that Volley form-encodes, while sendQueryRequest sends a prebuilt
 * body. Both route results through the same Callback adapters. openUrl hands a URL to whatever app
 * can view it.
 */
package com.qualera.gen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Posts form fields to the server with Volley. The int argument is Volley's method code (1 = POST),
 * and both callbacks arrive on the main thread.
 */
public class ApiClient {

	public interface Callback {
		void onSuccess(String response);
		void onFailure(String message);
	}

	private static RequestQueue queue;
	private static Context queueContext;

	private static RequestQueue getQueue(Context context) {
		Context app = context.getApplicationContext();
		// Activities share one application context, so they share one queue. A new queue is made
		// only when that context differs.
		if (queue == null || queueContext != app) {
			queue = Volley.newRequestQueue(app);
			queueContext = app;
		}
		return queue;
	}

	private static Response.Listener<String> onResponse(final Callback callback) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				callback.onSuccess(response);
			}
		};
	}

	private static Response.ErrorListener onError(final Callback callback) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// String.valueOf turns a null error message into the text "null", so onFailure
				// never receives null.
				callback.onFailure(String.valueOf(error.getMessage()));
			}
		};
	}

	public static void sendRequest(Context context, int method, String url, final Map<String, String> params, Callback callback) {
		Request<String> request = new StringRequest(method, url, onResponse(callback), onError(callback)) {
			@Override
			protected Map<String, String> getParams() {
				// Volley form-encodes this map as the request body.
				return params;
			}
		};
		getQueue(context).add(request);
	}

	/**
	 * Sends query, an already encoded "a=1&b=2" string, as the form body.
	 */
	public static void sendQueryRequest(Context context, int method, String url, final String query, Callback callback) {
		Request<String> request = new StringRequest(method, url, onResponse(callback), onError(callback)) {
			@Override
			public byte[] getBody() {
				// Sent byte for byte, so query must already be URL-encoded.
				return query.getBytes(Charset.forName("UTF-8"));
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}
		};
		getQueue(context).add(request);
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Throws ActivityNotFoundException when no app can open the URL.
		context.startActivity(intent);
	}
}
