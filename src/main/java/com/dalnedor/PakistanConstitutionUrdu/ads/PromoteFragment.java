/*
 * Inflates a screen whose single button opens a mail chooser addressed to a fixed contact, with a
 * preset subject about advertising a firm and an empty body.
 */
package com.dalnedor.PakistanConstitutionUrdu.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.dalnedor.PakistanConstitutionUrdu.R;

public class PromoteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_promote,null);
        Button btnCall = rootView.findViewById(R.id.btn_email);

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String emailId = "contact@inkwellapps.example";
                String subject = "Advertise My Firm - CrPC";
                String body = "";

                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                // rather than any share target.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",emailId, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Send email using"));
            }
        });

        return rootView;
    }
}
