/*
 * Looks up sales points for a state and city and reports the server's message through a callback.
 * querySales validates both names, sends a sales request, and on a reply stores the message and
 * marks succeeded.
 */
package com.qualera.license;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.volley.Request;
import com.qualera.gen.ApiClient;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.FeedbackDialogs;

public class SalesQuery {
	public String state = "";
	public String city = "";
	
	public boolean succeeded = false;	// indicates if sales info was successfully gotten
	public String responseMessage = "";
	public List<String> entries = new ArrayList<String>();
	
	public String stateError = "The state you provided is not valid. Please correct it before you retry.";
	public String cityError = "The city you provided is not valid. Please correct it before you retry.";
	public String networkError = "No access to the internet.";
	
	public SalesQuery(String state, String city){
		this.state = state.trim();
		this.city = city.trim();
	}
	
	/**
	 * Checks the state before the city, so only the first error is stored in responseMessage.
	 */
	public boolean validateLocation(){
		if(!AppUtils.isValidState(state)){
			succeeded = false;
			responseMessage = stateError;
			return succeeded;
		}else if(!AppUtils.isValidCity(city)){
			succeeded = false;
			responseMessage = cityError;
			return succeeded;
		}
		return true;
	}
	
	public boolean querySales(final Context cxt, final ApiClient.Callback callback){
		// validate state and city
		if(!validateLocation()){
			return false;
		}
		
		// The server receives the state with " State" appended, so "Delta" becomes "Delta State".
		Map<String,String> params = FeedbackDialogs.buildParams(
			"sales",
			"state", state + " State",
			"city", city
		);
		
		// call api
		succeeded = false;
		ApiClient.sendRequest(cxt, Request.Method.POST, "https://www.examprep.example/mobile_query.php", params, new ApiClient.Callback() {
			@Override
			public void onFailure(String error) {
				succeeded = false;
				callback.onFailure("No access to the internet.");
			}
			
			@Override
			public void onSuccess(String response) {
				Map<String,String> data = AppSettings.gson.fromJson(response, new HashMap().getClass());
				responseMessage = data.get("message");
				succeeded = true;
				callback.onSuccess(responseMessage);
			}
		});
		
		// True means the request was sent, not that it succeeded. The result arrives through the
		// callback.
		return true;
	}
	
}
