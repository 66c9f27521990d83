/*
 * Groups the callback interfaces that link background work to the screen: a main view that shows
 * messages, term and item lists and input fields, runs posted tasks and hands out the session
 * controller, plus small listeners for a chosen item, a list-command result, challenge data and
 * loaded dictionary or catalog content. None of these types holds state.
 */
package com.qualera.gen;

import android.content.Context;

import com.qualera.challenge.ChallengeData;
import com.qualera.chat.InputField;
import com.qualera.chat.Outcome;
import com.qualera.chat.SessionController;
import com.qualera.content.Dictionary;
import com.qualera.institution.CourseCatalog;

import java.util.List;

public class Callbacks {

	public interface MainView {
		void showMessage(String message);
        void showStatus(String message, boolean error);
        Context getContext();
        void displayTerms(List<String> list);
        void displayItems(List<String> list);
        void displayInputs(List<InputField> list);
        void postTask(Runnable task);
        void dismissLoading();
		SessionController getSessionController();
	}

	public interface PurchaseCallback {
		void onItemChosen(Outcome itemEntry);
	}

    public interface ResultListener {
        void onListResult(String listCommand, List<String> list);
    }

    public interface ProductProvider {
        ChallengeData getChallengeData();
    }

    public interface DataListener {
        void onDictionaryLoaded(Dictionary dictionary);
        void onCatalogLoaded(CourseCatalog catalog);
    }

}
