/*
 * Asks the server for the price of a given quantity and reports it through a callback.
 * requestPrice validates the quantity, fills resultMessage in advance with an offline message
 * containing the SMS from buildPriceSms, and sends a price_list request. A reply replaces that
 * message and sets priceAvailable from its flag. A pif value of "1" also clears activation, stores
 * a new random pif and regenerates the product key.
 */
package com.qualera.license;

import com.gallatec.qualera.AppController;
import com.qualera.gen.ApiClient;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.Preferences;
import com.qualera.gen.ProductKeyGenerator;

import java.util.HashMap;
import java.util.Map;

public class PriceQuote {
	public String quantity = "1";
	
	public String resultMessage = "";
	public boolean priceAvailable = false;
	
	public String note = "";
	
	public PriceQuote(String qty){
		// Strips thousands separators, so " 1,200 " becomes "1200".
		quantity = qty.replace(",","").trim();
	}
	
	public boolean isValidQuantity(){
		if(AppUtils.isNumeric(quantity)){
			int qty = Integer.valueOf(quantity);
			// Accepts quantities from 1 to 99999.
			return (qty > 0 && qty < 100000);
		}
		return false;
	}
	
	public boolean requestPrice(final ApiClient.Callback callback){
		if(!isValidQuantity()){
			priceAvailable = false;
			resultMessage = "You provided an invalid quantity.";
			return priceAvailable;
		}
		
		//query url
		Map<String,String> params = FeedbackDialogs.buildParams(
			"price_list",
			"quantity", quantity
		);
		
		// reset price available
		priceAvailable = false;
		// Filled in before sending so that onFailure can pass it on unchanged.
		resultMessage = "No access to the internet.\r\n\r\n" + AppSettings.fillTemplate(
			String.format("You can get the price on your phone by sending the text message below to [SMSParser]: \r\n\r\n%s", buildPriceSms())
		);
		
		ApiClient.Callback callb = new ApiClient.Callback() {
			@Override
			public void onSuccess(String response) {
				// on Success
				Map<String,String> data = AppSettings.gson.fromJson(response, new HashMap().getClass());
				resultMessage = data.get("message");
				priceAvailable = data.get("flag").equals("1");
				if(data.containsKey("pif") && data.get("pif").equals("1")){
					AppSettings.activated = false;
					Preferences.getInstance().setString("pif", AppUtils.randomString(8));
					AppSettings.productKey = ProductKeyGenerator.generateProductKey();
				}
				callback.onSuccess(resultMessage);
			}
			
			@Override
			public void onFailure(String error) {
				// on Failure
				callback.onFailure(resultMessage);
			}
		};
		
		ApiClient.sendRequest(AppController.getInstance().getApplicationContext(),
			1, "https://www.examprep.example/mobile_query.php", params, callb
		);
		// return price available immediately
		return priceAvailable;
	}
	
	public String buildPriceSms(){
        return AppSettings.fillTemplate(AppUtils.replace(
   			"PRICE * [ProductShortName] * [Quantity]","[QUANTITY]",quantity
		));
	}
}
