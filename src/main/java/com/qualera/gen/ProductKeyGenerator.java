/*
 * Builds a device-bound product key and an activation key derived from it. generateProductKey
 * hashes the three secret parts with the Android ID and the stored "pif" preference, turns the
 * hash into alphabet characters with encodeKey and appends a product-type code; refreshKeys then
 * encodes that key plus the user's input into activationKey. All state sits in static fields, so
 * appContext, the secret parts, alphabet and userInput must be set before refreshKeys is called.
 */
package com.qualera.gen;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.AppController;

import java.util.Random;

public class ProductKeyGenerator {
	
	public static Context appContext;
	public static String productKey;
	public static String activationKey;
	public static String userInput;
	public static String secretPrefix;
	public static String secretMiddle;
	public static String secretSuffix;
	public static String alphabet;
	private static char padChar = "0".charAt(0);
	/**
	 * repeatCount copies of the bit string are joined before scrambling; maxKeyLength caps how
	 * much of the hash is encoded.
	 */
	private static int repeatCount = 2;
	private static int maxKeyLength = 100;
	
	public static String generateProductKey() {
		String res;
        {
            String appId = "";
            String pif = Preferences.getInstance().getStringValue("pif");
            String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            appId = (androidId + pif);
            String result = CryptoUtils.hashScrambled(secretPrefix + secretMiddle + secretSuffix + appId);
            String hashKey = result.substring(0, Math.min(result.length(), maxKeyLength)).toUpperCase();
            String key = encodeKey(hashKey);
            key = key.substring(2);

            String shortName = AppSettings.productShortName;
            // The type code uses the last character of productVersion, the first three of
            // productShortName and the first of deviceType; shorter values throw
            // StringIndexOutOfBoundsException.
            String version = AppSettings.productVersion.substring(AppSettings.productVersion.length() - 1);

            String deviceType = AppSettings.deviceType;
            String type = AppSettings.decodeActivation(shortName.substring(0, 3) + version + deviceType.substring(0, 1));

            res = key + type;
        }
        return res;
	}
		
	public static String encodeKey(String textToEncode){

        Context context = AppController.getInstance().getApplicationContext();
		Resources res = context.getResources();
		int productKeyLength = res.getInteger(R.integer.ak_size);

		String cipherText = "";
		int keyLength = textToEncode.length();
		if(keyLength == 0) return "";
		
		// An alphabet under 29 characters skips encoding and returns a random number below
		// 10000000 passed to AppUtils.padString with padChar and ak_size, so the result then does
		// not depend on the input.
		int base = alphabet.length();
		
		//alphabet too small: fall back to a random padded number
		if(base < 29) 
			return AppUtils.padString(String.valueOf(new Random().nextInt(10000000)), String.valueOf(padChar), productKeyLength, false);
		
		// bitSize is the number of binary digits in base, enough for every index: a 32-character
		// alphabet gives "100000", so 6 bits.
		int bitSize = Integer.toString(base, 2).length();
		String bits = "";
		String currentChar = "";
		int paddingLen = 0;
		
		for(int i = 0; i < keyLength; i++){
			int j = alphabet.indexOf(textToEncode.substring(i, i + 1));

			// Characters missing from the alphabet are encoded as its last index.
			if(j < 0) j = base - 1;
			currentChar = Integer.toBinaryString(j);
			paddingLen = bitSize - currentChar.length();
			if(paddingLen > 0){
				for(int padIndex = 0; padIndex < paddingLen; padIndex++){
					currentChar = padChar + currentChar;
				}
			}

			currentChar = Scrambler.scramble(currentChar);
			bits += currentChar;
		}
		
		String longKey = "";

		for(int i = 0; i < repeatCount; i++){
			longKey += bits;
		}
		String keyBits = Scrambler.scramble(longKey);
		String secondScramble = Scrambler.scramble(keyBits);

		// The result takes the first half of one scramble and the second half of the other, so its
		// length stays keyLength × bitSize × repeatCount, a whole number of bitSize groups for the
		// loop below.
		int splitPoint = longKey.length() / 2;
		keyBits = keyBits.substring(0, splitPoint);
		secondScramble = secondScramble.substring(splitPoint);

		//first half of one scramble, second half of the other
		String scrambled = keyBits + secondScramble;
		// flipBits seeds itself from its current input, so the second call works on already
		// flipped bits and does not simply undo the first.
		scrambled = Scrambler.flipBits(scrambled);
		scrambled = Scrambler.flipBits(scrambled);
		
		int keyBitLen = scrambled.length();
		String bitToScramble = "";
		int cardIndex = -1;

		for(int k = 0; k < keyBitLen; k+=bitSize){
			bitToScramble = scrambled.substring(k, bitSize + k);
			// Each group is read as binary and reduced modulo base: with bitSize 6 and base 32,
			// "100101" is 37 and picks index 5.
			cardIndex = Integer.valueOf(bitToScramble, 2).intValue() % base;
			cipherText += alphabet.substring(cardIndex, cardIndex + 1);
		}
		
		// The cipher text has repeatCount characters per input character, so the input needs at
		// least ak_size / repeatCount characters for the cut to ak_size.
		cipherText = Scrambler.scramble(cipherText);
		
		//Limit the size of the cipher text string
		cipherText = cipherText.substring(0, productKeyLength);

		return cipherText;
	}
	
	public static void refreshKeys(){
		productKey = generateProductKey();
        // The user input is trimmed and upper-cased before it is appended, so case and surrounding
        // spaces do not change the activation key.
        activationKey = encodeKey(productKey + userInput.trim().toUpperCase());
	}

}
