/*
 * Shows the challenge's about text. onAttach takes the shared ChallengeData from the host context,
 * and onCreateView later inflates the layout and copies that data's about string into its
 * TextView, so the host Activity is the single source of the data.
 */
package com.qualera.challenge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.Callbacks;

public class ChallengeAboutFragment extends Fragment
{

    ChallengeData challengeData;

    /**
     * challengeData must already be set by onAttach, or this throws a NullPointerException.
     */
    private void showAbout(View view)
    {
        TextView aboutView = (TextView) view.findViewById(R.id.about);
        aboutView.setText(challengeData.about);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here too would add it twice.
        View view = inflater.inflate(R.layout.fragment_challenge_about, container, false);
        showAbout(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context does not implement
        // Callbacks.ProductProvider.
        challengeData = ((Callbacks.ProductProvider)context).getChallengeData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

}
