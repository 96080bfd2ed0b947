/*
 * Runs the home screen against a local ads server built from the data file under stubs, checking
 * that a fetched ad shows with the action buttons its type names, that a failure status or a
 * refused connection shows no ad, and that each ad action starts the right intent. Each test
 * resets the shared static state, starts the server on a free port and points adsUrl at it. The
 * fetch completes outside the main looper, so startHome both sleeps in real time and advances the
 * looper while it waits on the spinner.
 */
package com.dalnedor.PakistanConstitutionUrdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import adsserver.AdsServer;

/** The home screen's promotional ads and their actions (jobs 2 and 3), against the ads server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTest.resetAppConstants();
        // Port 0 makes the system pick a free port, read back from the server's address on the
        // next line; the data path is taken relative to the test's working directory.
        server = AdsServer.start(0, Paths.get("stubs/adsserver/adsserver/ads.tsv"));
        AppConstants.adsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts the app and waits, up to ten seconds, until the home screen's spinner is gone. */
    private View startHome() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View spinner = activity.findViewById(R.id.ad_spinner);
        // Each round sleeps so the fetch can finish, then idles the main looper so whatever it
        // posted back, including hiding the spinner, runs; 100 rounds of 100 ms make the ten
        // seconds.
        for (int i = 0; i < 100 && spinner.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.GONE, spinner.getVisibility());
        return activity.findViewById(android.R.id.content);
    }

    private static int visibility(View home, int id) {
        return home.findViewById(id).getVisibility();
    }

    private Intent clickAndGetIntent(View home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fetchesAndShowsOneAdWithItsButtons() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("email", "reader@example.com").commit();
        View home = startHome();
        assertEquals("Welcome\nreader@example.com", ((TextView) home.findViewById(R.id.tv_email)).getText().toString());
        // The server holds three ads for this app name but the screen shows one, so the test finds
        // which by the title on screen.
        assertEquals(3, AppConstants.promotionalAds.size());
        assertEquals(View.VISIBLE, visibility(home, R.id.ll_ad_header));
        String name = ((TextView) home.findViewById(R.id.ad_name)).getText().toString();
        AdInfo shown = null;
        for (AdInfo ad : AppConstants.promotionalAds) {
            // If two ads share a title the last one wins; if none matches, shown stays null and
            // the next line throws.
            if (ad.title.equals(name)) shown = ad;
        }
        assertEquals(shown.description, ((TextView) home.findViewById(R.id.ad_desc)).getText().toString());
        // Each button shows exactly when the ad's type names its kind, so type app,phone shows
        // download and call but hides facebook and website.
        assertEquals(shown.type.contains("app"), visibility(home, R.id.ad_downloadnow) == View.VISIBLE);
        assertEquals(shown.type.contains("phone"), visibility(home, R.id.ad_callnow) == View.VISIBLE);
        assertEquals(shown.type.contains("facebook"), visibility(home, R.id.ad_openfacebook) == View.VISIBLE);
        assertEquals(shown.type.contains("website"), visibility(home, R.id.ad_openwebsite) == View.VISIBLE);
    }

    @Test
    public void failedStatusOrStoppedServerShowsNoAd() throws Exception {
        // An app name with no line in the data file gets a failure status from the server.
        AppConstants.analyticsAppId = "UnknownApp";
        assertEquals(View.GONE, visibility(startHome(), R.id.ll_ad_header));
        assertTrue(AppConstants.promotionalAds.isEmpty());

        // A stopped server refuses the connection, which must likewise leave an empty list rather
        // than null.
        server.stop(0);
        AppConstants.analyticsAppId = "PakistanConstitutionUrdu";
        assertEquals(View.GONE, visibility(startHome(), R.id.ll_ad_header));
        assertTrue(AppConstants.promotionalAds.isEmpty());
    }

    @Test
    public void fetchedAdIsShownAgainAndItsActionsOpenTheirTargets() throws Exception {
        // With the server stopped, the only ad the screen can show is the one placed in
        // promotionalAds below, which it is expected to reuse.
        server.stop(0);
        AdInfo ad = new AdInfo();
        ad.type = "app,phone,facebook,website";
        ad.title = "Law Chambers";
        ad.description = "Advocates";
        ad.phone = "+924235761234";
        ad.email = "office@chambers.example";
        ad.website = "https://chambers.example";
        ad.packageName = "com.example.chambers";
        ad.facebookId = "LawChambers";
        ad.imageLink = "http://127.0.0.1:9/ad.png";
        AppConstants.promotionalAds = new java.util.ArrayList<>();
        AppConstants.promotionalAds.add(ad);
        View home = startHome();
        assertEquals("Law Chambers", ((TextView) home.findViewById(R.id.ad_name)).getText().toString());

        assertEquals(Uri.fromParts("tel", ad.phone, null), clickAndGetIntent(home, R.id.ad_callnow).getData());
        assertEquals(Uri.parse("market://details?id=com.example.chambers"), clickAndGetIntent(home, R.id.ad_downloadnow).getData());
        assertEquals(Uri.parse(ad.website), clickAndGetIntent(home, R.id.ad_openwebsite).getData());
        assertEquals(Uri.parse(ad.website), clickAndGetIntent(home, R.id.ad_site).getData());
        assertEquals(Uri.parse("https://www.facebook.com/LawChambers"), clickAndGetIntent(home, R.id.ad_openfacebook).getData());
        // The e-mail action goes through a chooser, so the mail intent is read from its
        // EXTRA_INTENT.
        Intent mail = clickAndGetIntent(home, R.id.ad_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromParts("mailto", ad.email, null), mail.getData());
        assertEquals("Promotional Ad - " + AppConstants.shareSubject + " ---", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // An e-mail line that holds a phone number dials it.
        ad.email = "+924235761234";
        // Restarting rebinds the home screen to the changed ad and replaces the activity field
        // that clickAndGetIntent reads.
        home = startHome();
        Intent dial = clickAndGetIntent(home, R.id.ad_email);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.fromParts("tel", ad.email, null), dial.getData());
    }
}
