/*
 * Opens the reader under Robolectric with the extras the schedules screen sends and checks its
 * heading, starting page, right-to-left layout and cached PDF copy, the two ways it closes on bad
 * input, the banner and interstitial rules, and both share paths. The PDF viewer is the imitation
 * under stubs, which reads and counts pages and calls the listeners but draws nothing. Static
 * state is reset before each test because the reader changes sessionCount and counter.
 */
package com.dalnedor.PakistanConstitutionUrdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnedor.PakistanConstitutionUrdu.PDF.OpenPDFFile;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The reader, its ads and its share action (jobs 5, 6 and 7). */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Before
    public void setUp() {
        AppTest.resetAppConstants();
    }

    /**
     * setClass aims the caller's intent at the reader; setup then runs the activity through
     * create, start and resume.
     */
    private static ActivityController<OpenPDFFile> open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), OpenPDFFile.class);
        return Robolectric.buildActivity(OpenPDFFile.class, intent).setup();
    }

    private static OpenPDFFile openAt(int page) {
        return open(new Intent().putExtra("index", page).putExtra("title", "جدول دوم. صدر کا انتخاب")).get();
    }

    @Test
    public void opensAtSchedulePageWithTitleAndCloses() {
        OpenPDFFile reader = openAt(223);
        assertEquals("جدول دوم. صدر کا انتخاب", ((TextView) reader.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals(223, AppConstants.sessionCount);
        // Whatever dialog the reader showed last must be closed by the end of setup.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.LAYOUT_DIRECTION_RTL, reader.getWindow().getDecorView().getLayoutDirection());
        // The asset has been copied into the cache, and the copy is not empty.
        assertTrue(new File(reader.getCacheDir(), "urdu.pdf").length() > 0);

        shadowOf(reader).clickMenuItem(android.R.id.home);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void withoutPageIndexItSaysSoAndCloses() {
        OpenPDFFile reader = open(new Intent().putExtra("title", "x")).get();
        assertEquals("Something is not right :/", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void fileThatIsNoPdfEndsInErrorToast() throws Exception {
        // The asset is copied through this link, so the reader is handed an empty file.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "urdu.pdf");
        cached.delete();
        Files.createSymbolicLink(cached.toPath(), Paths.get("/dev/null"));
        OpenPDFFile reader = openAt(223);
        // Reading through the link gives zero bytes, so the viewer's header check fails and its
        // error listener leads to this toast and to finishing.
        assertEquals("There is something wrong :(", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
        // Removes the link so later tests copy the real asset again.
        cached.delete();
    }

    @Test
    public void bannerAndEveryNthInterstitialFollowShowAds() {
        AppConstants.interstitialAd = new InterstitialAd(RuntimeEnvironment.getApplication());
        // With retryLimit 3 the counter starts at 2, one short, so this opening would be the
        // interstitial's turn.
        AppConstants.counter = AppConstants.retryLimit - 1;
        FrameLayout banner = openAt(218).findViewById(R.id.adView);
        // Ads on: one banner view has been added to the frame.
        assertEquals(1, banner.getChildCount());
        // The interstitial is not loaded, so its turn is held back.
        assertEquals(AppConstants.retryLimit - 1, AppConstants.counter);

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("showads", "no").commit();
        banner = openAt(218).findViewById(R.id.adView);
        // The second reader reads no at its start, so it adds no banner and leaves the counter
        // alone.
        assertEquals(0, banner.getChildCount());
        assertEquals(AppConstants.retryLimit - 1, AppConstants.counter);
    }

    @Test
    public void shareWithoutPermissionAsksForIt() {
        OpenPDFFile reader = openAt(223);
        shadowOf(reader).clickMenuItem(R.id.action_share);
        // Without the permission, the share item asks for write access to external storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(reader).getLastRequestedPermission().requestedPermissions[0]);

        // Results go straight to the handler with code 1111, the one the share request is expected
        // to use; only the grant value changes between the two calls.
        reader.onRequestPermissionsResult(1111, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You need to provide the permission"));
        reader.onRequestPermissionsResult(1111, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank You for granting us permission"));
    }

    @Test
    public void shareWithPermissionSendsScreenshot() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OpenPDFFile reader = openAt(223);
        // A plain file where the folder goes: the image can't be written, so nothing is shared.
        File folder = new File(Environment.getExternalStorageDirectory(), "InkwellApps");
        Files.write(folder.toPath(), new byte[0]);
        shadowOf(reader).clickMenuItem(R.id.action_share);
        assertEquals("Unable to Create Folder to Store Image", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(reader).getNextStartedActivity());
        // Deleting the blocking file lets the second share create the folder and write the image.
        folder.delete();

        shadowOf(reader).clickMenuItem(R.id.action_share);
        File[] images = folder.listFiles();
        assertEquals(1, images.length);
        assertTrue(images[0].getName().endsWith("image.png") && images[0].length() > 0);
        // Sharing goes through a chooser; the send intent inside carries the subject, a text
        // ending with the store link and the image.
        Intent send = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(AppConstants.shareSubject, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConstants.appShortLink));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared by a content URI under the app's file provider authority, not by a
        // file path.
        assertEquals("com.dalnedor.PakistanConstitutionUrdu.provider", image.getAuthority());
        assertTrue(image.getPath().endsWith(images[0].getName()));
    }
}
