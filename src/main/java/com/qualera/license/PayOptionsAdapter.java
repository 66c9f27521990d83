/*
 * Backs the payment options list: each group is an option title and has exactly one child, a form
 * chosen by that title. The three form views are inflated once and kept in fields, so getChildView
 * runs its setup again on the same view whenever the list rebinds. The card form validates contact
 * details with CardPayment and submits them through ApiClient. The transfer form builds a
 * PaymentRequest and sends its SMS text to support, with PaymentRequest's static fields keeping
 * what was typed. The outlet form queries SalesQuery and prints the reply. setButtonState locks
 * each Proceed button during a request.
 */
package com.qualera.license;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.ApiClient;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.gen.SmsSender;

import java.util.ArrayList;
import java.util.List;

public class PayOptionsAdapter extends BaseExpandableListAdapter{

    Context context;
    List<String> groups;

    /**
     * Cached form views, one per option, inflated on first use and reused for the adapter's
     * lifetime, so typed input survives collapse and re-expand.
     */
    View onlineView = null, bankView = null, outletView = null;

    public PayOptionsAdapter(Context context, List<String> groups) {

        this.context = context;
        this.groups = groups;
    }

    /**
     * true restores the idle "Proceed" label; false disables the button and shows "PROCESSING..."
     * while a request is pending.
     */
    private void setButtonState(Button btn, boolean enabled){

        if (enabled){

            btn.setEnabled(true);
            btn.setText("Proceed");
            return;
        }

        btn.setEnabled(false);
        btn.setText("PROCESSING...");
    }

    /**
     * Reads phone and email from the card form view, which must contain phone_number and
     * email_address. The button is locked first and unlocked on every exit: a failed validation
     * and both callback paths.
     */
    public void submitDetails(View view, final Button btn){

        setButtonState(btn, false);

        TextView phone = (TextView) view.findViewById(R.id.phone_number);
        TextView email = (TextView) view.findViewById(R.id.email_address);

        String phoneStr = phone.getText().toString().trim();
        String emailStr = email.getText().toString().trim();

        // Final so that the callback can call showPaymentOptions on this same payment object after
        // the request returns.
        final CardPayment payment = new CardPayment(phoneStr, emailStr);
        if (!payment.validateContact()){

            setButtonState(btn, true);

            Toast.makeText(view.getContext(), payment.message, Toast.LENGTH_LONG).show();
            return;
        }

        ApiClient.Callback callback = new ApiClient.Callback() {

            @Override
            public void onSuccess(String response) {

                // On success the payment options are shown before the button is re-enabled.
                payment.showPaymentOptions(view.getContext());
                setButtonState(btn, true);
            }

            @Override
            public void onFailure(String message) {

                AppUtils.showMessage(view.getContext(), message, "Oops...");
                setButtonState(btn, true);
            }
        };

        payment.submitCardPayment(view.getContext(), callback, false);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children carry no data; the form is built from the group title in getChildView.
        return "";
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View root, ViewGroup parent) {

        //childPosition should always be zero.
        //Because we are not sub-listing any of the entries.

        String title = getGroup(groupPosition).toString();

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View host;
        // The form is chosen by exact title text, matching the strings PayFragment adds; any other
        // title, including the outlet option, falls to the outlet layout.
        if (title.equals("Pay Online With Card or Bank")){

            if (onlineView == null){

                // Inflated without a parent, once per adapter; later binds return the same view,
                // and the root view the list passes in is not used.
                onlineView = inflater.inflate(R.layout.pay_online,null);
            }

            host = onlineView;
        }
        else if (title.equals("Pay By Transfer / Bank Deposit")){

            if (bankView == null){

                bankView = inflater.inflate(R.layout.pay_by_bank_deposit,null);
            }

            host = bankView;
        }
        else {

            if (outletView == null){

                outletView = inflater.inflate(R.layout.pay_in_outlets,null);
            }

            host = outletView;
        }

        // Each of the three layouts must contain a proceed button and a price text view, looked up
        // again on every bind.
        final Button btn = (Button) host.findViewById(R.id.proceed);

        //----------price------------
        TextView priceView = (TextView) host.findViewById(R.id.price);
        String priceText = "Price: NGN " + AppSettings.unitPriceFormatted;
        priceView.setText(priceText);
        //----------------------------

        if (title.equals("Pay Online With Card or Bank")){

            // A final copy of host so the click handler submits the card form it belongs to.
            final View temp = host;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // setOnClickListener replaces any earlier listener, so rebinding the cached
                    // view does not stack handlers.
                    submitDetails(temp, (Button) view);
                }
            });
        }
        else if (title.equals("Pay By Transfer / Bank Deposit")){

            //----------instruction and form-------
            TextView instruction = (TextView) host.findViewById(R.id.instruction);
            instruction.setText(AppSettings.fillTemplate("Transfer or make a bank deposit to:\n\n[BankAccount]\n\nAfter payment, fill the form below. Your details will be forwarded to a customer care agent for further processing. You will receive your activation key via SMS.\nFor more enquiries contact [SupportPhoneNumber], [SupportEmailAddress]."));

            final EditText depositorName = (EditText) host.findViewById(R.id.depositor_name);
            final EditText bankName = (EditText) host.findViewById(R.id.bank_name);
            final Spinner selectMethod = (Spinner) host.findViewById(R.id.payment_method);

            // Restores the last typed values from PaymentRequest's static fields, so they survive
            // a new adapter being built for a new list.
            depositorName.setText(PaymentRequest.depositorName);
            bankName.setText(PaymentRequest.bankName);

            // The spinner shows a prompt at position 0 followed by these methods, so a method's
            // spinner position is its index here plus one; e.g. "Transfer" sits at position 2.
            String[] methods = "Deposit,Transfer,PAGA,eTranzact,QuickTeller,EazyMoney,ATM Transfer,Others".split(",");
            List items = new ArrayList<>();
            items.add("- Select Payment Method -");
            items.addAll(SpeechTimeUtils.arrayToList(methods));

            ArrayAdapter<String> adapter = AppUtils.createAdapter(host.getContext(), items);
            selectMethod.setAdapter(adapter);
            selectMethod.setSelection(PaymentRequest.selectedMethod);

            // The tag marks that a watcher is already attached. addTextChangedListener adds rather
            // than replaces, so without this check every rebind would add one more watcher.
            if (depositorName.getTag() == null){

                depositorName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Keeps the static copy in step with each edit so a later bind can restore
                        // it.
                        PaymentRequest.depositorName = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                depositorName.setTag(true);
            }

            if (bankName.getTag() == null){

                bankName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        PaymentRequest.bankName = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                bankName.setTag(true);
            }

            // setOnItemSelectedListener replaces the previous listener, so no tag guard is needed.
            // It records the chosen position, including 0 for the prompt.
            selectMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    PaymentRequest.selectedMethod = i;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            //----------------------------------

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Position 0 is the prompt row, meaning no real method has been chosen.
                    if (selectMethod.getSelectedItemPosition() == 0) {

                        Toast.makeText(view.getContext(),
                                "You did not select a payment method. Please select a method if you want to retry.",
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    String method = selectMethod.getSelectedItem().toString();

                    // The amount always comes from AppSettings.unitPrice, not from user input, and
                    // PaymentRequest keeps only its digits.
                    PaymentRequest paymentRequest = new PaymentRequest(method, depositorName.getText().toString(),
                            AppSettings.unitPrice, bankName.getText().toString());

                    // requestVerification validates and sets valid. The SMS goes to the first
                    // support number only when valid is true; otherwise the validation message is
                    // shown.
                    paymentRequest.requestVerification();

                    if (paymentRequest.valid) {

                        SmsSender.send(view.getContext(), paymentRequest.buildSmsText(), AppSettings.firstSupportNumber());

                    }
                    else {

                        Toast.makeText(view.getContext(), paymentRequest.message, Toast.LENGTH_LONG).show();
                    }
                }
            });


        }
        else { //Pay In Outlets

            final EditText city = (EditText) host.findViewById(R.id.city);
            final Spinner states = (Spinner) host.findViewById(R.id.states);
            final TextView outlets = (TextView) host.findViewById(R.id.outlet_result);

            List items = new ArrayList<>();
            items.add("- Select Your State -");
            // States come from a comma-separated string in AppUtils, placed after a prompt at
            // position 0.
            items.addAll(SpeechTimeUtils.arrayToList(AppUtils.states.split(",")));

            ArrayAdapter<String> adapter = AppUtils.createAdapter(host.getContext(), items);
            states.setAdapter(adapter);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The query is built before the state check, so at position 0 it is created
                    // with the prompt text but never sent.
                    SalesQuery query = new SalesQuery(states.getSelectedItem().toString(), city.getText().toString());

                    if (states.getSelectedItemPosition() == 0){

                        Toast.makeText(view.getContext(),
                                "The state you provided is not valid. Please correct it before you retry.",
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!query.validateLocation()){

                        Toast.makeText(view.getContext(), query.responseMessage, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The button is locked only after both checks pass, so the early returns leave
                    // it usable.
                    setButtonState(btn, false);

                    ApiClient.Callback callback = new ApiClient.Callback() {

                        @Override
                        public void onSuccess(String response) {

                            setButtonState(btn, true);
                            // The service reply is shown as plain text in outlet_result.
                            outlets.setText(response);
                        }

                        @Override
                        public void onFailure(String message) {

                            setButtonState(btn, true);
                            AppUtils.showMessage(view.getContext(), message, "Oops...");
                        }
                    };

                    query.querySales(view.getContext(), callback);
                }
            });
        }

        return host;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Exactly one child per group: the form built in getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View root, ViewGroup parent) {

        String title = getGroup(groupPosition).toString();

        // Reuses the recycled row when the list supplies one; only the title and arrow icon change
        // per bind.
        if (root == null){

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            root = inflater.inflate(R.layout.expandable_view_pay_options, null);
        }

        TextView titleView = (TextView) root.findViewById(R.id.title);
        ImageView icon = (ImageView) root.findViewById(R.id.icon);

        titleView.setText(title);

        // Down arrow for the open group and right arrow for closed ones, updated each time the
        // list redraws the row.
        if (isExpanded){

            icon.setImageResource(R.drawable.ic_key_down);
        }
        else {

            icon.setImageResource(R.drawable.ic_key_right);
        }

        return root;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable as list items; the widgets inside the form still receive
        // touches and input.
        return false;
    }
}
