/*
 * Shows one promotional ad chosen at random from the static list AppConstants.promotionalAds,
 * which outlives any one fragment instance. onCreateView binds the views and either shows an ad
 * from that list at once or, when the list is null or empty, calls fetchAds, which sends the app
 * name to AppConstants.adsUrl. The reply is parsed into AdInfo entries, which are appended to the
 * shared list before showRandomAd fills the views. The ad's type string decides which action
 * buttons appear, and each button or text line opens a dialer, store page, website, mail app or
 * Facebook page. The screen also greets the user with the email saved in preferences when one
 * exists.
 */
package com.dalnedor.PakistanConstitutionUrdu.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import com.dalnedor.PakistanConstitutionUrdu.AdInfo;
import com.dalnedor.PakistanConstitutionUrdu.AppConstants;
import com.dalnedor.PakistanConstitutionUrdu.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    TextView nameText,descText,emailText,siteText;
    ImageView imageView;
    Button callButton,facebookButton,downloadButton,websiteButton;
    LinearLayout headerLayout;

    ProgressBar progressBar;

    /**
     * Kept as a field because the call button's listener reads it at click time; it holds the
     * phone number of whichever ad was shown last.
     */
    String phoneNumber="";

    private void showRandomAd(){
        Random rand = new Random();

        // nextInt(size) yields an index from 0 to size-1, e.g. 0, 1 or 2 for three ads. An empty
        // list makes it throw IllegalArgumentException; when called from parseAdResponse, that
        // exception is caught and logged there.
        int randomNum = rand.nextInt((AppConstants.promotionalAds.size()));
        String adType = AppConstants.promotionalAds.get(randomNum).type;
        Log.e("err","adtype is > "+adType);

        phoneNumber = AppConstants.promotionalAds.get(randomNum).phone;
        String packageName = AppConstants.promotionalAds.get(randomNum).packageName;
        String title = AppConstants.promotionalAds.get(randomNum).title;
        String description = AppConstants.promotionalAds.get(randomNum).description;
        String email = AppConstants.promotionalAds.get(randomNum).email;
        String website = AppConstants.promotionalAds.get(randomNum).website;
        String imageLink = AppConstants.promotionalAds.get(randomNum).imageLink;
        String facebookId = AppConstants.promotionalAds.get(randomNum).facebookId;

        nameText.setText(title);
        descText.setText(description);
        emailText.setText(email);
        siteText.setText(website);
        Ion.with(this).load(imageLink).intoImageView(imageView);


        headerLayout.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);

        // optString yields empty strings for missing keys, so these checks hide the site and email
        // lines for ads that lack them.
        if(website.isEmpty())
            siteText.setVisibility(View.GONE);

        if(email.isEmpty())
            emailText.setVisibility(View.GONE);


        // The type is matched by substring, so one value can enable several buttons; "app phone",
        // for example, shows both download and call.
        if(adType.contains("app"))
            downloadButton.setVisibility(View.VISIBLE);

        if(adType.contains("phone"))
            callButton.setVisibility(View.VISIBLE);

        if(adType.contains("facebook"))
            facebookButton.setVisibility(View.VISIBLE);

        if(adType.contains("website"))
            websiteButton.setVisibility(View.VISIBLE);


        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                startActivity(callIntent);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The store app is tried first. If no app takes the market link, the web
                    // listing is tried instead, and a failure there is ignored.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        startActivity(intent);
                    } catch (Exception e1) {

                    }
                }
            }
        });

        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                    startActivity(intent);

                } catch (ActivityNotFoundException anfe) {

                }
            }
        });

            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // buildFacebookUrl already returns a web address when the Facebook app is
                        // missing. This catch covers startActivity failing for the link it
                        // returned, and retries with the plain page address.
                        intent.setData(Uri.parse(buildFacebookUrl(getContext(), facebookId)));
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebookId));
                        startActivity(intent);
                    }
                }


        });

        siteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The site line may hold a phone number instead of a link. If no app opens it and
                // it passes isValidPhone, it is offered to the dialer; the log line runs in either
                // case.
                try{
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse(website));
                    startActivity(i);

                }catch (Exception e){
                    if(AppConstants.isValidPhone(website)){

                        try {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", website, null));
                            startActivity(callIntent);
                        }catch (Exception e1){

                        }
                    }
                    Log.e("err","invalid url");
                }
            }
        });

        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The email line is treated as a mail address when valid, otherwise as a phone
                // number; a value that is neither does nothing.
                if(AppConstants.isValidEmail(email)){

                    String subject = "Promotional Ad - "+ AppConstants.shareSubject+" ---";
                    String body = "";

                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto",email, null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(intent, "Send email using"));

                }else if(AppConstants.isValidPhone(email)){

                    try {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", email, null));
                        startActivity(callIntent);
                    }catch (Exception e1){

                    }
                }

            }
        });
    }
    private void parseAdResponse(String result){
        try{

            JSONObject jsonObject = new JSONObject(result);
            // Expects an object shaped like {"response":{"status":"success","array":[...]}}. Any
            // other status leaves the list unchanged and shows no ad, and a missing response or
            // array throws into the catch below.
            JSONObject response = jsonObject.optJSONObject("response");
            String status = response.optString("status");

            if(status.equals("success")){
                JSONArray adsArray = response.optJSONArray("array");
                for(int a=0;a<adsArray.length();a++){
                    // optString returns "" for absent keys, so every AdInfo field filled below is
                    // non-null.
                    String imageLink = adsArray.getJSONObject(a).optString("image_link");
                    String description = adsArray.getJSONObject(a).optString("description");
                    String title = adsArray.getJSONObject(a).optString("title");
                    String adType = adsArray.getJSONObject(a).optString("type");
                    String phone = adsArray.getJSONObject(a).optString("phone");
                    String email = adsArray.getJSONObject(a).optString("email");
                    String website = adsArray.getJSONObject(a).optString("website");
                    String packageName = adsArray.getJSONObject(a).optString("package");
                    String facebookId = adsArray.getJSONObject(a).optString("facebook_id");

                    AdInfo adInfo = new AdInfo();
                    adInfo.description = description;
                    adInfo.packageName = packageName;
                    adInfo.type = adType;
                    adInfo.title = title;
                    adInfo.phone = phone;
                    adInfo.imageLink = imageLink;
                    adInfo.email = email;
                    adInfo.website = website;
                    adInfo.facebookId = facebookId;

                    // Entries are appended to the shared list rather than replacing its contents.
                    AppConstants.promotionalAds.add(adInfo);
                }
                showRandomAd();

            }

        }catch (Exception e){
            Log.e("err","p4 > "+e);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home,null);

        try{
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The literal "null" is the default, so a missing preference is told apart from a
            // stored email by string comparison.
            String email = sharedPreferences.getString("email","null");

            if(!email.equals("null")){
                TextView tvEmail = rootView.findViewById(R.id.tv_email);
                tvEmail.setText(getString(R.string.welcome)+"\n"+email);
            }

        }catch (Exception e){}

        headerLayout = rootView.findViewById(R.id.ll_ad_header);
        nameText = rootView.findViewById(R.id.ad_name);
        descText = rootView.findViewById(R.id.ad_desc);
        emailText = rootView.findViewById(R.id.ad_email);
        siteText = rootView.findViewById(R.id.ad_site);
        imageView = rootView.findViewById(R.id.ad_image);
        progressBar = rootView.findViewById(R.id.ad_spinner);
        callButton = rootView.findViewById(R.id.ad_callnow);
        facebookButton = rootView.findViewById(R.id.ad_openfacebook);
        downloadButton = rootView.findViewById(R.id.ad_downloadnow);
        websiteButton = rootView.findViewById(R.id.ad_openwebsite);
        // A null list is created and an empty one skips the early return, so both fall through to
        // fetchAds. A non-empty list reuses the cached ads without any network call.
        if(AppConstants.promotionalAds == null){
            AppConstants.promotionalAds = new ArrayList<AdInfo>();
        }else if(AppConstants.promotionalAds.size()!=0) {

            showRandomAd();
            progressBar.setVisibility(View.GONE);
            return rootView;

        }

        fetchAds();
        return rootView;
    }

    public void fetchAds(){
        // app_name goes as a form body parameter. The callback runs once, with either an exception
        // or the response text.
        Ion.with(this).load(AppConstants.adsUrl).setBodyParameter("app_name", AppConstants.analyticsAppId).asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        // The spinner hides on both outcomes; on failure nothing else happens and
                        // the ad views stay as laid out.
                        progressBar.setVisibility(View.GONE);
                        if(e==null){

                            parseAdResponse(result);
                        }
                    }
                });
    }

    public String buildFacebookUrl(Context c,String facebookId) {
        String facebookUrl = "https://www.facebook.com/"+facebookId;
        String facebookUrlScheme = "fb://page/"+facebookId;
        try {
            PackageManager packageManager = c.getPackageManager();
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                facebookUrlScheme = "fb://facewebmodal/f?href=" + facebookUrl;
                Log.e("err","fb ver > 3002850");
                return facebookUrlScheme;
            } else { //older versions of fb app
                Log.e("err","fb ver old ver");
                return facebookUrlScheme;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("err","fb ap not found");
            return facebookUrl; // normal web url
        }
    }

}
