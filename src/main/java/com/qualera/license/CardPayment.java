/*
 * Starts a card or bank payment and then polls the server until it reports a result.
 * submitCardPayment validates the mobile number and email, sends a pay_card request, and on
 * success stores the payment URL and reference, then passes a user message to the caller's
 * callback. showPaymentOptions shows that message and, on Proceed, opens the URL and starts
 * polling. Each poll sends pay_listen with the stored method and reference. A waiting reply
 * restarts the timer, while a final reply activates any returned key and shows a result dialog.
 * Polling state is held in static fields, so all instances share it.
 */
package com.qualera.license;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.gallatec.qualera.AppController;
import com.qualera.gen.ApiClient;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.RepeatingTask;

import java.util.HashMap;
import java.util.Map;

public class CardPayment {
	/**
	 * Created lazily by ensureTimer and set back to null by stopPolling.
	 */
	public static RepeatingTask pollTimer = null;		// payment polling timer
	public static Context appContext = null;
	
	static String paymentMethod = "";
	static String paymentRef = "";
	
	static int pollIntervalMs = 5000;	// 5 seconds
	/**
	 * Grows by pollIntervalMs per poll attempt rather than by measured time, and no method in this
	 * class resets it.
	 */
	static int elapsedMs = 0;
	/**
	 * At 5000 ms per poll, this 1,800,000 ms limit allows 360 polls before polling stops.
	 */
	static int maxPollMs = 30*1000*60;	// 30 minutes
	
	String mobile = "";
	String email = "";
	
	public String message = "";
	public boolean redirected = false;		// did we redirect to payment url
	public String paymentUrl = "";

	public CardPayment(String mob, String maildress){
		mobile = mob;
		email = maildress;
	}

	/**
	 * Called from the reply handlers to start the timer again. It does nothing once stopPolling
	 * has set the timer to null, so a late reply cannot revive polling.
	 */
	static void schedulePoll(){
		if(pollTimer != null) pollTimer.start();
	}
	
	public static void startPolling(final Context cxt){
		appContext = cxt;
		// ensureTimer leaves the timer stopped, so this start begins a fresh schedule even if
		// polling was already running.
		ensureTimer();
		pollTimer.start();
	}
	
	public static void stopPolling(){
		// Clearing the context keeps late poll replies from showing a dialog.
		appContext = null;
		if(pollTimer == null)
			return;
		pollTimer.stop();
		pollTimer = null;
	}
	
	private static void ensureTimer(){
		if(pollTimer == null){
			Runnable task = new Runnable() {
				@Override
				public void run() {
					pollPayment();
				}
			};
			pollTimer = new RepeatingTask(task, pollIntervalMs);
		}
		pollTimer.stop();
	}
	
	/**
	 * Stops the timer before sending, so the next poll starts only when a reply handler calls
	 * schedulePoll. A final reply leaves the timer stopped, which ends polling.
	 */
	private static void pollPayment(){
		if(elapsedMs >= maxPollMs){
			// stop polling
			stopPolling();
			return;
		}
		
		pollTimer.stop();
		elapsedMs += pollIntervalMs;
		
		Map<String,String> params = FeedbackDialogs.buildParams(
				"pay_listen",
				"method",paymentMethod,
				"ref",paymentRef
		);
		ApiClient.Callback callb = new ApiClient.Callback() {
			@Override
			public void onSuccess(String response) {
				try{
					Map<String,String> data = AppSettings.gson.fromJson(response, new HashMap().getClass());
					String flag = data.get("flag");
					String message = data.get("message");
					// A flag of "0" means the payment is still pending, and any other flag is a
					// final answer. A missing flag or ak makes these calls throw, and the catch
					// block then stops polling.
					if(flag.equals("0")){
						//still waiting
						schedulePoll();
					}else{
						// payment done successfully or failed
						String activationKey = data.get("ak");
						// An empty key means the payment failed, and the same test chooses the
						// failure dialog below.
						if(activationKey.length() > 0){
							ActivationKey ak = new ActivationKey(activationKey);
							ak.activate();
						}

						//show message
						if(appContext != null){
        					AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        					builder.setMessage(message);
        					builder.setCancelable(false);
        					if(activationKey.length() == 0){
        						builder.setTitle("Failed Payment");
        						builder.setPositiveButton("Okay", null);
        						builder.show();
        					}else{
        						builder.setTitle("Successful Payment");
            					// restart app
            					builder.setPositiveButton("Restart Now",
            						new DialogInterface.OnClickListener() {
            							@Override
            							public void onClick(DialogInterface dialog, int which) {
            								// Exits the process. The dialog is not cancelable, so
            								// this button is the only way to close it.
            								System.exit(0);
            							}
            						}
            					);
        						builder.show();
        					}
						}
					}
				}catch(Exception ex){
					// stop polling and continue
					stopPolling();
				}
			}
			
			@Override
			public void onFailure(String error) {
				// keep polling
				schedulePoll();
			}
		};
		
		ApiClient.sendRequest(
			AppController.getInstance().getApplicationContext(),
			1, "https://www.examprep.example/mobile_query.php", params, callb
		);
	}
	
	public void showPaymentOptions(final Context cxt){
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setTitle("Pay Online With Card or Bank");
        builder.setCancelable(false);

        // buttons
        builder.setNegativeButton("Cancel",null);
        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		// launch url
        		ApiClient.openUrl(cxt, paymentUrl);
        		// start polling
        		startPolling(cxt);
        	}
        });
        //show dialog
        builder.setMessage(message);
        builder.show();
	}
	
	/**
	 * Sets message for the first failing check, phone before email, and leaves redirected false.
	 */
	public boolean validateContact(){
		if(!AppUtils.isValidPhone(mobile)){
			redirected = false;
			message = "You provided an invalid mobile number. Please correct it.";
			return redirected;
		}
		if(!AppUtils.isValidEmail(email)){
			redirected = false;
			message = "You provided an invalid email address. Please correct it and retry.";
			return redirected;
		}
		return true;
	}
	
	public boolean submitCardPayment(
		final Context cxt,
		final ApiClient.Callback callback,
		final boolean inbrowser		// true if the browser has already been opened
	){
		if(!validateContact()){
			return false;
		}
		Map<String,String> params = FeedbackDialogs.buildParams(
			"pay_card",
			"email",email,
			"mn",mobile
		);
		
		// stop polling if happening
		stopPolling();
		
		// This is the value returned at the end. The reply callbacks overwrite it later.
		redirected = true;
		message = "";
		ApiClient.sendRequest(cxt, 1, "https://www.examprep.example/mobile_query.php", params, new ApiClient.Callback() {
			@Override
			public void onFailure(String error) {
				redirected = false;
				callback.onFailure("No access to the internet.");
			}
			
			@Override
			public void onSuccess(String response) {
				Map<String,String> data = new Gson().fromJson(response, new HashMap().getClass());
				String flag = data.get("flag");
				String message = data.get("message");
				// process data
				if(flag.equals("0")){
					callback.onFailure(message);
					redirected = false;
				}else{
					stopPolling();
					redirected = true;
					// pollPayment reads these static fields, so a new submission replaces the
					// payment being watched.
					paymentUrl = data.get("url");
					String ref = data.get("ref");
					paymentMethod = "card";
					paymentRef = ref;
					// inbrowser only picks the wording: one text for a browser that is already
					// open, the other for a redirect that is about to happen.
					CardPayment.this.message = (inbrowser) ?
							"You have been redirected to a browser to complete the payment. After a successful payment you will receive a text message and an email containing your Activation Key.\r\n\r\nNote: This app should automatically activate itself if your payment is successful. If you have received your activation key and this app did not activate automatically, simply type the activation key.":
							"You will be redirected to a secured payment portal on browser to complete the payment. \r\n\r\nAfter a successful payment this app will automatically activate itself. Also, you will receive your activation key via SMS and email.";
					// show choices
					callback.onSuccess(CardPayment.this.message);
				}
			}
		});
		return redirected;
	}
}
