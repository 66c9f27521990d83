/*
 * Displays the competition notification as HTML in a WebView and lets the user fetch a new one
 * from the server. The stored notification is shown as soon as the views are set up. Pressing
 * refresh posts a "competition_notification" request; on a reply whose flag is not "0", the
 * message is saved to the challenge data and loaded into the WebView again. setLoading disables
 * the button and shows the progress bar while a request is outstanding, and each callback path
 * turns it back off. The challenge data is taken from the host activity in onAttach, before the
 * views exist.
 */
package com.qualera.challenge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.gallatec.benten.wassce.R;
import com.qualera.gen.ApiClient;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.Callbacks;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.Messages;
import com.qualera.gen.Preferences;
import com.qualera.gen.ProductKeyGenerator;

import java.util.HashMap;
import java.util.Map;

public class NotificationFragment extends android.support.v4.app.Fragment {
    ChallengeData competition;
    WebView webView;
    Button refreshButton;
    ProgressBar progressBar;

    private void loadContent() {
        String htmlData = competition.loadNotification();
        // A stored notification of length 0 is replaced by Messages.notAvailableHtml, so the view
        // never shows a blank page.
        htmlData = htmlData.length() == 0 ? Messages.notAvailableHtml : htmlData;
        webView.loadData(htmlData, "text/html", "utf-8");
    }

    private void fetchNotification() {
        setLoading(true);
        Map<String, String> params = FeedbackDialogs.buildParams(
                "competition_notification"
        );
        ApiClient.Callback callback = new ApiClient.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Any exception from here on lands in the catch block, including a parse error
                    // or a reply without "flag", where flag.equals throws NullPointerException.
                    Map<String, String> resultData = AppSettings.gson.fromJson(result,
                            new HashMap<String, String>().getClass());
                    String flag = resultData.get("flag");
                    String message = resultData.get("message");

                    // When the reply carries "pif" equal to "1", the app is marked not activated,
                    // a new random 8-character "pif" preference is stored and the product key is
                    // generated again.
                    if (resultData.containsKey("pif")) {
                        if (resultData.get("pif").equals("1")) {
                            AppSettings.activated = false;
                            Preferences.getInstance().setString("pif", AppUtils.randomString(8));
                            AppSettings.productKey = ProductKeyGenerator.generateProductKey();
                        }
                    }

                    // A flag of "0" shows the server's message as an error; any other flag value
                    // treats the message as notification HTML to store and display.
                    if (flag.equals("0")) {
                        AppUtils.showMessage(getActivity(), message, "Oops...");
                    } else {
                        competition.saveNotification(message);
                        loadContent();
                    }
                    // Called on every path, including the catch block, so the refresh button is
                    // re-enabled after each reply.
                    setLoading(false);
                } catch (Exception e) {
                    AppUtils.showMessage(getActivity(), "An unexpected error occurred. Please try again.", "Oops...");
                    setLoading(false);
                }
            }

            @Override
            public void onFailure(String message) {
                // The failure message from ApiClient is ignored, and a fixed connectivity message
                // is shown instead.
                AppUtils.showMessage(getActivity(), "No access to the internet.", "Oops...");
                setLoading(false);
            }
        };
        ApiClient.sendRequest(getActivity(), Request.Method.POST,
                "https://www.exam-service.example/mobile_query.php",
                params,
                callback
        );
    }

    private void setupViews(View view) {
        refreshButton = view.findViewById(R.id.refresh);
        webView = view.findViewById(R.id.webview);
        progressBar = view.findViewById(R.id.progress_bar);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchNotification();

            }
        });
        // Shows the stored notification right away, without a network request.
        loadContent();
    }

    /**
     * Disables the refresh button while loading, which keeps a second fetch from starting.
     */
    private void setLoading(boolean isLoading) {
        refreshButton.setEnabled(!isLoading);
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_notification, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        competition = ((Callbacks.ProductProvider) context).getChallengeData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
