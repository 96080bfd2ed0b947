/*
 * Drives MainActivity under Robolectric: the start screen and menu switching, the interstitial and
 * its showads switch, the schedules list and its tap into the reader, and the promote screen's
 * e-mail button. AppConstants keeps values across tests in one process, so each test resets them
 * and builds a fresh activity; the reset is shared with the other test classes so all start from
 * the same state.
 */
package com.dalnedor.PakistanConstitutionUrdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dalnedor.PakistanConstitutionUrdu.PDF.OpenPDFFile;
import com.dalnedor.PakistanConstitutionUrdu.ads.HomeFragment;
import com.dalnedor.PakistanConstitutionUrdu.ads.PromoteFragment;
import com.dalnedor.PakistanConstitutionUrdu.ads.SchedulesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the schedules and the promote screens (jobs 1, 4 and 8). */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Clears the app's static state and points the ads URL at a closed loopback port. */
    static void resetAppConstants() {
        AppConstants.promotionalAds = null;
        AppConstants.interstitialAd = null;
        AppConstants.counter = 0;
        AppConstants.sessionCount = 0;
        AppConstants.scheduleHeadings.clear();
        AppConstants.scheduleNames.clear();
        // Restored because HomeTest sets an unknown app name.
        AppConstants.analyticsAppId = "PakistanConstitutionUrdu";
        AppConstants.adsUrl = "http://127.0.0.1:9/ads";
    }

    private MainActivity activity;

    @Before
    public void setUp() {
        resetAppConstants();
        // setup takes the activity through create, start and resume, so the home fragment is
        // already in the container when a test starts.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The idle runs the fragment transaction that the menu click commits, so the container is read
     * after the swap.
     */
    private Fragment show(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startShowsHomeLoadsInterstitialAndMenuSwitchesScreens() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertNotNull(AppConstants.interstitialAd);
        assertTrue(show(R.id.action_schedules) instanceof SchedulesFragment);
        assertTrue(show(R.id.action_promote) instanceof PromoteFragment);
        assertTrue(show(R.id.action_home) instanceof HomeFragment);
    }

    @Test
    public void startWithAdsOffMakesNoInterstitial() {
        // Needed again because setUp already built an activity with ads on, which set
        // interstitialAd.
        resetAppConstants();
        // commit writes at once, so the activity built next reads no.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("showads", "no").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(AppConstants.interstitialAd);
    }

    @Test
    public void scheduleTapOpensReaderAtItsPageAndRowsStaySevenOnResume() {
        Fragment schedules = show(R.id.action_schedules);
        // A second onResume must not add the rows again: the list still has seven.
        schedules.onResume();
        ListView list = schedules.getView().findViewById(R.id.listview);
        assertEquals(7, list.getAdapter().getCount());

        // Position 1 is the second schedule, expected to open the reader at page 223 with its Urdu
        // title.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenPDFFile.class.getName(), intent.getComponent().getClassName());
        assertEquals(223, intent.getIntExtra("index", -1));
        assertEquals("جدول دوم. صدر کا انتخاب", intent.getStringExtra("title"));
    }

    @Test
    public void promoteButtonMailsTheContactAddress() {
        show(R.id.action_promote).getView().findViewById(R.id.btn_email).performClick();
        // The button starts a chooser, so the mail intent is read from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", "contact@inkwellapps.example", null), mail.getData());
        assertEquals("Advertise My Firm - CrPC", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
