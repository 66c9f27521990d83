/*
 * Lists the payment options enabled in AppSettings as groups of an ExpandableListView backed by
 * PayOptionsAdapter, which supplies a payment form as each group's single child. An expand
 * listener keeps at most one group open at a time.
 */
package com.qualera.license;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class PayFragment extends Fragment {

    public PayFragment() {
        // Required empty public constructor
    }


    private void setupList(View root){

        ExpandableListView expandableList = (ExpandableListView) root.findViewById(R.id.expandableListView);

        List<String> options = new ArrayList<>();

        // These titles must match the ones PayOptionsAdapter.getChildView compares against, since
        // it picks each form by exact title; with all three flags off the list is empty.
        if (AppSettings.allowCardPay) options.add("Pay Online With Card or Bank");
        if (AppSettings.allowBankPay) options.add("Pay By Transfer / Bank Deposit");
        if (AppSettings.allowSalesPointPay) options.add("Buy From A Physical Sales Outlet");

        PayOptionsAdapter adapter = new PayOptionsAdapter(root.getContext(), options);
        expandableList.setAdapter(adapter);

        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // -1 means nothing is expanded yet. E.g. expanding group 0 sets it to 0; expanding
            // group 2 then collapses 0 and sets 2; re-expanding the open group collapses nothing.
            int lastExpanded = -1;

            @Override
            public void onGroupExpand(int groupPosition) {

                if (lastExpanded != -1 && groupPosition != lastExpanded){

                    expandableList.collapseGroup(lastExpanded);
                }

                lastExpanded = groupPosition;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.fragment_license_pay, container, false);

        setupList(root);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
