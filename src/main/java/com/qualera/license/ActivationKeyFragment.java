/*
 * Shows the activation-key form. When Proceed is tapped it runs an ActivationKey check on the
 * typed text and shows that check's result dialog.
 */
package com.qualera.license;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.gallatec.benten.wassce.R;

public class ActivationKeyFragment extends Fragment {


    public ActivationKeyFragment() {
        // Required empty public constructor
    }


    /**
     * Looks up the key field and button in the inflated root, so it must run after inflation, as
     * onCreateView does.
     */
    private void setupProceedButton(View root){

        final EditText key = (EditText) root.findViewById(R.id.activation_key);

        final Button proceed = (Button) root.findViewById(R.id.proceed);
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String actKey = key.getText().toString();
                ActivationKey activationKey = new ActivationKey(actKey);
                // The boolean from activate is ignored because showResult reads the same message
                // and activated fields and presents either outcome.
                activationKey.activate();
                activationKey.showResult(view.getContext());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_license_activation_key, container, false);

        setupProceedButton(root);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
