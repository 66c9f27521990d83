/*
 * Shows the license terms. Messages.licenseTerms is passed through AppSettings.fillTemplate and
 * the result is set on the terms text view of the inflated layout.
 */
package com.qualera.license;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.AppSettings;
import com.qualera.gen.Messages;

public class TermsFragment extends Fragment {

    public TermsFragment() {
        // Required empty public constructor
    }


    /**
     * Runs from onCreateView on the freshly inflated root, which must contain a view with id
     * terms.
     */
    private void setupTerms(View root){

        TextView textView = (TextView) root.findViewById(R.id.terms);

        String terms = AppSettings.fillTemplate(Messages.licenseTerms);
        textView.setText(terms);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.fragment_license_terms_and_conditions, container, false);

        setupTerms(root);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
