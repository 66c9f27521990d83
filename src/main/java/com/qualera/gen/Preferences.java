/*
 * Wraps one SharedPreferences file, named by the static prefsFileName, with typed getters and
 * setters for the activation key, user details and a best score and time. prefsFileName must be
 * set before the first construction, because the constructor opens the file with it. Every setter
 * writes through the shared editor and commits synchronously. Getters fall back to an empty
 * string, 0, 0f or an empty set when a key is absent.
 */
package com.qualera.gen;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatec.qualera.AppController;

import java.util.HashSet;
import java.util.Set;

public class Preferences {
	Context context;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	public static String prefsFileName;
	private static Preferences instance = null;

	/**
	 * Returns the cached instance when one is set; otherwise it builds a new one from the current
	 * prefsFileName.
	 */
	public static Preferences getInstance() {
		if (instance != null) {
			return instance;
		}
		return new Preferences();
	}
	public Preferences() {
		context = AppController.getInstance().getApplicationContext();
		pref = context.getSharedPreferences(prefsFileName, PRIVATE_MODE);
		editor = pref.edit();
	}
	public void setBestTime(int seconds) {
		editor.putInt("best_time", seconds);
		editor.commit();
	}
	public void setActKey(String _key) {
		editor.putString("act_key", _key);
		editor.commit();
	}
	/**
	 * Stores amount, or amount plus the stored value when addToExisting is true; a missing key
	 * counts as 0. With 5 stored and amount 3 the result is 8, or 3 without adding.
	 */
	public void addToInt(String key,int amount,boolean addToExisting) {
		int newAmount = amount;
		if(addToExisting){
			newAmount = newAmount + getIntValue(key);
		}
		editor.putInt(key, newAmount);
		editor.commit();
	}
	
	public void setString(String key,String value) {
		editor.putString(key,value);
		editor.commit();
	}
	public void setStringSet(String key,Set<String> value) {
		editor.putStringSet(key,value);
		editor.commit();
	}

	public boolean updateBestScore(float score,int timeTaken){
		
		boolean scoreUpdated = false;
		
		float oldScore = getBestScore();
		int oldTime = getBestTime();
		
		// A higher score always wins, and an equal score wins only with a strictly shorter time. A
		// stored 80 with time 120 is replaced by 80 with time 100, but not by 80 with time 120 or
		// by 75 with any time. With nothing stored both values read as 0, so a score of 0 is never
		// recorded.
		if(score < oldScore || ( score == oldScore && timeTaken >= oldTime)) return scoreUpdated;
		
		// Score and time are committed separately, the time through setBestTime.
		editor.putFloat("best_score", score);
		editor.commit();
		
		setBestTime(timeTaken);
		
		scoreUpdated = true;

		return scoreUpdated;
	}

	public String getActKey() {
		return pref.getString("act_key", "");
	}
	public void setMobileNumber(String mob) {
		editor.putString("mobile_number", mob);
		editor.commit();
	}
	public String getMobileNumber() {
		return pref.getString("mobile_number", "");
	}
	public void setUsers(String users) {
		editor.putString("users", users);
		editor.commit();
	}
	public String getUsers() {
		return pref.getString("users", "USER1,USER2,USER3");
	}
	public void setSurname(String surname) {
		editor.putString("surname", surname);
		editor.commit();
	}
	public String getSurname() {
		return pref.getString("surname", "");
	}
	public void setOtherName(String othername) {
		editor.putString("other_name", othername);
		editor.commit();
	}
	public String getOtherName() {
		return pref.getString("other_name", "");
	}
	public void setState(String state) {
		editor.putString("state", state);
		editor.commit();
	}
	public String getState() {
		return pref.getString("state", "");
	}
	public void setBestUser(String user) {
		editor.putString("best_user", user);
		editor.commit();
	}
	public float getBestScore() {
		return pref.getFloat("best_score", 0f);
	}

	public String getStringValue(String key) {
		return pref.getString(key, "");
	}
	public int getBestTime() {
		return pref.getInt("best_time", 0);
	}
	public int getIntValue(String key) {
		return pref.getInt(key, 0);
	}
	public String getBestUser() {
		return pref.getString("best_user", "");
	}

	public Set<String> getStringSet(String key) {
		return pref.getStringSet(key, new HashSet<String>());
	}

}
