/*
 * Activates with a PIN and phone number. On Proceed the inputs are normalized and checked by
 * PinActivation, and the button is locked while PinActivation.activate runs. The ApiClient
 * callback then unlocks the button and does one of three things: it shows the success dialog,
 * offers an SMS fallback through the host's SmsReceiver.ReceiverControl, or shows the error. The
 * host Activity is captured as that listener in onAttach.
 */
package com.qualera.license;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.ApiClient;
import com.qualera.gen.SmsReceiver;

public class ActivationPinFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, so it is present by the time any click
     * handler uses it.
     */
    SmsReceiver.ReceiverControl listener;

    public ActivationPinFragment() {
        // Required empty public constructor
    }

    private void setupViews(View root){

        final EditText pin = (EditText) root.findViewById(R.id.activation_pin);
        final EditText phone = (EditText) root.findViewById(R.id.phone_number);

        final Button proceed = (Button) root.findViewById(R.id.proceed);
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields are trimmed and upper-cased before validation, so e.g. " ab12 " is
                // checked and sent as "AB12".
                String pinStr = pin.getText().toString().toUpperCase().trim();
                String phoneStr = phone.getText().toString().toUpperCase().trim();

                PinActivation activation = new PinActivation(pinStr, phoneStr);
                if (!activation.validateInputs()){

                    Toast.makeText(view.getContext(), activation.errorMessage, Toast.LENGTH_LONG).show();
                    return;
                }

                // Both callback paths call resetButton first, so the button returns to "Proceed"
                // whatever the outcome.
                ApiClient.Callback callback = new ApiClient.Callback() {

                    private void resetButton(){

                        proceed.setText("Proceed");
                        proceed.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(String response) {

                        resetButton();
                        // The server's response text becomes the success message, with activated
                        // true, so the dialog offers only Restart.
                        ActivationKey.showDialog(view.getContext(), response, true);
                    }

                    @Override
                    public void onFailure(String message) {

                        resetButton();

                        // The SMS fallback is chosen only when the failure text equals this
                        // sentence exactly, so the text on the sending side and here must stay
                        // identical or the generic error dialog appears instead.
                        if (message.equals("It seems your device is not connected to the internet. We need to check if your PIN is valid. You can either connect to the internet and try again or send your request via SMS. If you choose to send your request via SMS, you will most likely get a reply containing your activation key within a minute.")){

                            PinActivation.showSmsFallback(view.getContext(), pinStr, listener);
                        }
                        else {

                            ActivationKey.showDialog(view.getContext(), message, false);
                        }
                    }
                };

                // Disabling before the request stops repeated taps from starting parallel
                // activations until the callback resets it.
                proceed.setText("PROCESSING...");
                proceed.setEnabled(false);

                activation.activate(view.getContext(), callback);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_license_activation_pin, container, false);

        setupViews(root);

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host Activity must implement SmsReceiver.ReceiverControl, or this cast throws
        // ClassCastException when the fragment attaches.
        listener = (SmsReceiver.ReceiverControl) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
