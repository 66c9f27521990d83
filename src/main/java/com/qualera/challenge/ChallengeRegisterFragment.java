/*
 * Shows a profile form for a challenge and writes accepted input back into the shared
 * ChallengeData that the host activity supplies in onAttach. onCreateView inflates the layout and
 * calls setupForm, which fills the text fields and spinners from that session, builds one subject
 * spinner per subject slot and wires the save button. Subject picks go through
 * updateSubjectSelection as soon as a spinner changes. Name, phone, network, state and gender
 * reach the session only when save passes every check. onAttach must run before onCreateView,
 * since setupForm reads session throughout.
 */
package com.qualera.challenge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.AppUtils;
import com.qualera.gen.Callbacks;

import java.util.ArrayList;
import java.util.List;

public class ChallengeRegisterFragment extends Fragment {
    /**
     * Shared with the host activity and both read and written by the form; it is null until
     * onAttach runs.
     */
    ChallengeData session;


    /**
     * Keeps session.selectedSubjects[spinnerIndex] in step with one spinner, where position
     * indexes subjectAdapter and position 0 is the placeholder. Entries of selectedSubjects must
     * be non-null, since the current value is compared with equals.
     */
    private void updateSubjectSelection(Spinner spinner, int position, int spinnerIndex, ArrayAdapter<String> subjectAdapter){
        // Choosing the placeholder empties the slot.
        if(position == 0){
            session.selectedSubjects[spinnerIndex] = "";
        } else {
            final String selected = subjectAdapter.getItem(position);
            // Reselecting the subject the slot already holds changes nothing; without this check
            // the subject would be found in its own slot and refused as a duplicate.
            if(!session.selectedSubjects[spinnerIndex].equals(selected)) {
                // A subject already held by another slot is refused: the spinner goes back to the
                // placeholder and the slot is emptied, so no two slots hold the same subject.
                if (AppUtils.contains(session.selectedSubjects, selected)) {
                    Toast.makeText(getActivity(), String.format("%s Already Selected", selected), Toast.LENGTH_LONG).show();
                    spinner.setSelection(0);
                    session.selectedSubjects[spinnerIndex] = "";
                } else {
                    session.selectedSubjects[spinnerIndex] = selected;
                }
            }
        }
    }

    /**
     * Fills every control from session before any subject listener is attached, then wires the
     * subject spinners and the save button to update it.
     */
    private void setupForm(View v){
        final EditText fullName = (EditText) v.findViewById(R.id.full_name);
        final EditText phoneNumber = (EditText) v.findViewById(R.id.phone_number);
        final Spinner networkSpinner = (Spinner) v.findViewById(R.id.phone_network);
        final Spinner stateSpinner = (Spinner) v.findViewById(R.id.states);
        final Spinner genderSpinner = (Spinner) v.findViewById(R.id.gender);

        final Button saveButton = (Button) v.findViewById(R.id.saveButton);


        fullName.setText(session.name);
        phoneNumber.setText(session.phone);

        // Index 0 of each choice list is a prompt, not a real value, and the save checks below
        // reject position 0.
        String[] networks = "Phone Number Network,MTN,GLO,AIRTEL,9MOBILE".split(",");
        ArrayAdapter<String> networkAdapter = AppUtils.createAdapter(getActivity(), networks);
        networkSpinner.setAdapter(networkAdapter);
        networkSpinner.setSelection(0);
        // getPosition gives -1 for a value not in the list, so Math.max falls back to the prompt;
        // for example a saved network of GLO selects index 2, while an empty one selects 0.
        networkSpinner.setSelection(Math.max(0, networkAdapter.getPosition(session.network)));

        String[] states = "State,ABIA,ADAMAWA,AKWA IBOM,ANAMBRA,BAUCHI,BAYELSA,BENUE,BORNO,CROSS RIVER,DELTA,EDO,EBONYI,EKITI,ENUGU,FCT,GOMBE,IMO,JIGAWA,KADUNA,KANO,KATSINA,KEBBI,KOGI,KWARA,LAGOS,NIGER,OGUN,ONDO,OSUN,OYO,NASSARAWA,PLATEAU,RIVERS,SOKOTO,TARABA,YOBE,ZAMFARA".split(",");
        ArrayAdapter<String> stateAdapter = AppUtils.createAdapter(getActivity(), states);
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setSelection(0);
        stateSpinner.setSelection(Math.max(0, stateAdapter.getPosition(session.state)));


        String[] genders = "Gender,MALE,FEMALE".split(",");
        ArrayAdapter<String> genderAdapter = AppUtils.createAdapter(getActivity(), genders);
        genderSpinner.setAdapter(genderAdapter);
        genderSpinner.setSelection(0);
        genderSpinner.setSelection(Math.max(0, genderAdapter.getPosition(session.gender)));




        //fill subject spinners
        final LinearLayout subjectBox = (LinearLayout) v.findViewById(R.id.subject_box);
        // The placeholder goes first, so adapter position 0 means no subject and positions 1
        // onward follow session.subjects in order; this one adapter is shared by every subject
        // spinner.
        final List<String> subjectList = new ArrayList<>();
        subjectList.add("-- Select Subject --");
        subjectList.addAll(session.subjects);
        final ArrayAdapter<String> subjectAdapter = AppUtils.createAdapter(getActivity(), subjectList);
        AdapterView.OnItemSelectedListener onItemSelectedListener =
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view,
                                               final int position, final long id) {
                        // The tag set on each spinner below is its slot index in selectedSubjects.
                        updateSubjectSelection((Spinner)parent, position, (Integer) parent.getTag(), subjectAdapter);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        return;
                    }
                };


        // One spinner per slot, so selectedSubjects needs at least noSubjects entries.
        for(int i=0; i < session.noSubjects; i++){
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final Spinner subjectSpinner = (Spinner)inflater.inflate(R.layout.challenge_subject_spinner, subjectBox, false);
            // Each spinner gets its own id, 11 * i + 10, giving 10, 21, 32 and so on.
            subjectSpinner.setId((i*10)+i+10);
            subjectBox.addView(subjectSpinner);

            subjectSpinner.setAdapter(subjectAdapter);
            // Restores the saved subject, or the placeholder if it is not in the list, without
            // animation.
            subjectSpinner.setSelection(Math.max(0, subjectAdapter.getPosition(session.selectedSubjects[i])), false);
            // The first comSubjects.size() slots keep whatever was restored and cannot be changed
            // by the user.
            if(i < session.comSubjects.size()){
                //this is a compulsory subject
                subjectSpinner.setEnabled(false);
            }

            // Must be set before the listener can fire, because onItemSelected unboxes this tag as
            // the slot index.
            subjectSpinner.setTag(i);

            // The listener is attached in a task posted to the spinner, so it is in place only
            // after this setup code and the restored selection above have run.
            subjectSpinner.post(new Runnable() {
                @Override
                public void run() {
                    subjectSpinner.setOnItemSelectedListener(onItemSelectedListener);
                }
            });
        }




        // Checks run in the order name, phone, network, state, gender, and only the first failure
        // is reported. The session changes only when all pass. Subject choices are not checked
        // here, since they are already in session.selectedSubjects.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = fullName.getText().toString().trim();
                String phone = phoneNumber.getText().toString().trim();
                String mobileNetwork = networkSpinner.getSelectedItem().toString().trim();
                String selectedState = stateSpinner.getSelectedItem().toString().trim();
                String selectedGender = genderSpinner.getSelectedItem().toString().trim();

                if(!AppUtils.isValidName(name)){
                    Toast.makeText(getActivity(), "The name you provided is invalid. Please correct it and retry.", Toast.LENGTH_LONG).show();
                } else if(!AppUtils.isValidPhone(phone)){
                    Toast.makeText(getActivity(), "You provided an invalid mobile number. Please correct it.", Toast.LENGTH_LONG).show();
                } else if(networkSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), "You provided an invalid phone network.", Toast.LENGTH_LONG).show();
                } else if(stateSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), "The state you provided is not valid. Please correct it before you retry.", Toast.LENGTH_LONG).show();
                } else if(genderSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), "You provided an invalid gender.", Toast.LENGTH_LONG).show();
                } else {
                    // The name is stored upper-cased, and saveProfile is called only after all
                    // five fields are set.
                    session.name = name.toUpperCase();
                    session.phone = phone;
                    session.network = mobileNetwork;
                    session.state = selectedState;
                    session.gender = selectedGender;
                    session.saveProfile();

                    Toast.makeText(getActivity(), "Successfully Saved", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds the form from session, so session must already be set by onAttach.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_challenge_register, container, false);
        setupForm(v);
        return v;
    }

    /**
     * The host activity must implement Callbacks.ProductProvider; otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Callbacks.ProductProvider activity = (Callbacks.ProductProvider) context;
        session = activity.getChallengeData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
