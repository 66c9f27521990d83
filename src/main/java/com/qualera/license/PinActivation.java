/*
 * Activates the app from a prepaid PIN, either over the network or by SMS. activate checks the PIN
 * format and mobile number, then sends an activate request. On a non-zero flag it hands the
 * returned key to ActivationKey and reports that object's message through the caller's callback.
 * When the request fails, the callback gets a message offering SMS instead. showSmsFallback offers
 * to send the SMS built by buildActivationSms and then starts the given receiver to catch the
 * reply. isValidPin reads the allowed characters and length from app resources.
 */
package com.qualera.license;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.AppController;
import com.qualera.gen.ApiClient;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.SmsReceiver;
import com.qualera.gen.SmsSender;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PinActivation {
	public String pin = "";
	public String mobileNumber = "";
	public boolean activating = false;
	public String errorMessage = "";
	public String statusText = "";
	
	public PinActivation(String p, String mn){
		// Normalises the input so that " ab 12" becomes "AB12". Spaces and letter case then do not
		// affect validation or the SMS.
		pin = p.toUpperCase().replace(" ","");
		mobileNumber = mn;
	}
	
	//PIN SMS METHODS
	public static void showSmsFallback(
		final Context cxt,
		final String pin,
		final SmsReceiver.ReceiverControl receiver
	){
		// The mobile number is left empty because only the PIN is used when building the SMS.
		final PinActivation request = new PinActivation(pin, "");
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setTitle("Hmm...");
        //add buttons
        builder.setNegativeButton("Close", null);
        builder.setPositiveButton("Send SMS", new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		String msg = request.buildActivationSms();
        	    SmsSender.send(cxt, msg, AppSettings.firstSmsNumber());
        		// Started after sending so the reply carrying the activation key can be picked up.
        		receiver.start();
        	}
        });
        builder.setMessage("It seems your device is not connected to the internet. We need to check if your PIN is valid. You can either connect to the internet and try again or send your request via SMS. If you choose to send your request via SMS, you will most likely get a reply containing your activation key within a minute.");
        builder.show();
	}
	
	public static boolean isValidPin(String pin){
		String pinvalues = pin.toUpperCase();
		String pchar = AppController.getInstance().getString(R.string.pchar).toUpperCase();
		// A negated class matching any run of characters outside the allowed set. A single match
		// rejects the PIN.
		String pchars = "[^" + pchar + "]+";
		int pinsz = AppController.getInstance().getResources().getInteger(R.integer.pin_size);
		if(
			pinvalues.length() == pinsz &&
			!Pattern.compile(pchars).matcher(pinvalues).find()
		){
			return true;
		}
		return false;
	}
	
	public void sendActivationSms(Context cxt){
		String msg = buildActivationSms();
	    SmsSender.send(cxt, msg, AppSettings.firstSmsNumber());
	}
	
	public boolean validateInputs(){
		// validate pin
		if(!isValidPin(pin)){
			activating = false;
			errorMessage = "You provided an invalid PIN. Please check and retry.";
			return activating;
		}
		// validate mobile number
		if(!AppUtils.isValidPhone(mobileNumber)){
			activating = false;
			errorMessage = "You provided an invalid mobile number. Please correct it.";
			return activating;
		}
		return true;
	}
	
	public boolean activate(final Context cxt, final ApiClient.Callback callback){
		
		// validateInputs has already set errorMessage for the first failing check.
		if(!validateInputs()){
			activating = false;
			return activating;
		}
		
		// set params
		Map<String,String> params = FeedbackDialogs.buildParams(
			"activate",
			"pin",pin,
			"mn",mobileNumber
		);
		// process activation
		activating = true;
		errorMessage = "";
		ApiClient.sendRequest(cxt, 1, "https://www.examprep.example/mobile_query.php", params, new ApiClient.Callback() {
			@Override
			public void onFailure(String error) {
				// suggest activation via sms
				callback.onFailure("It seems your device is not connected to the internet. We need to check if your PIN is valid. You can either connect to the internet and try again or send your request via SMS. If you choose to send your request via SMS, you will most likely get a reply containing your activation key within a minute.");
			}
			
			@Override
			public void onSuccess(String response) {
				Map<String,String> data = new Gson().fromJson(response, new HashMap().getClass());
				String flag = data.get("flag");
				String message = data.get("message");
				// process data
				if(flag.equals("0")){
					callback.onFailure(message);
				}else{
					// retrieve and activate key
					String activationKey = data.get("ak");
					ActivationKey ak = new ActivationKey(activationKey);
					// Success depends on ActivationKey accepting the key, not only on the server
					// flag.
					if(ak.activate()){
						callback.onSuccess(ak.message);
					}else{
						// could not activate
						callback.onFailure(ak.message);
					}
				}
			}
		});
		// return activating
		return activating;
	}
	
	public String buildActivationSms(){
        String parsedMsg = AppSettings.fillTemplate(
    		"ACTIVATE * [ProductShortName] * [ProductKey] * [PIN]"
		).replaceAll(Pattern.quote("[PIN]"), pin);
        
        return parsedMsg;
	}
	
}
