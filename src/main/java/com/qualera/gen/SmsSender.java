/*
 * Opens the SMS app with the number and message filled in, so the user only has to press send.
 */
package com.qualera.gen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a text message to the phone's SMS app, addressed and filled in, for the user to send.
 */
public class SmsSender {

	public static void send(Context context, String message, String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", message);
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an Activity needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
