/*
 * Keeps the state that the app's screens share as mutable statics: the schedule lists, the fetched
 * promotional ads, the interstitial ad with its counters, the share texts and the ads address.
 * Every caller in the process sees the same values, so tests reset them before each run. Two
 * helpers test text against Android's e-mail and phone patterns, and one copies an asset into the
 * cache folder.
 */
package com.dalnedor.PakistanConstitutionUrdu;

import android.content.Context;
import android.util.Patterns;

import androidx.core.util.Pair;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AppConstants {

    public static ArrayList<Pair<String, String>> scheduleHeadings = new ArrayList<>();
    public static ArrayList<Pair<String, String>> scheduleNames = new ArrayList<>();
    public static ArrayList<AdInfo> promotionalAds;

    public static int counter = 0;
    // Reader openings that go to one interstitial ad.
    public static int retryLimit = 3;
    // The page the reader shows.
    public static int sessionCount = 0;
    /**
     * Null when the showads preference is not yes, since MainActivity only assigns it then.
     */
    public static InterstitialAd interstitialAd;

    public static String appShortLink = "https://play.google.com/store/apps/details?id=com.dalnedor.PakistanConstitutionUrdu";
    public static String shareSubject = "Constitution of Pakistan in Urdu";
    // The app name that the ads server knows.
    public static String analyticsAppId = "PakistanConstitutionUrdu";
    // The ads server; a run or test points it at the loopback stand-in in stubs/adsserver.
    public static String adsUrl = "http://inkwellapps.example/ads/get-ads-new.php";

    /**
     * matches() needs the whole text to fit, so an empty string fails.
     */
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhone(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Overwrites any earlier copy of the same name; a missing asset throws from open before the
     * output file is created.
     */
    public static File copyAssetToCache(Context context, String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }
}
