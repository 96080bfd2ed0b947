/*
 * Checks under Robolectric that the e-mail and phone checks reject each other's format and empty
 * text, and that copying an asset to the cache yields the asset's exact bytes while an unknown
 * name throws IOException.
 */
package com.dalnedor.PakistanConstitutionUrdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** The rules that the ad actions branch on, and the asset copy that the reader opens. */
@RunWith(RobolectricTestRunner.class)
public class AppConstantsTest {

    @Test
    public void emailAndPhoneRules() {
        assertTrue(AppConstants.isValidEmail("office@chambers.example"));
        assertFalse(AppConstants.isValidEmail("+924235761234"));
        assertFalse(AppConstants.isValidEmail(""));
        assertTrue(AppConstants.isValidPhone("+924235761234"));
        assertFalse(AppConstants.isValidPhone("office@chambers.example"));
        assertFalse(AppConstants.isValidPhone(""));
    }

    @Test
    public void copiesAPresentAssetAndThrowsOnAMissingOne() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        byte[] asset;
        // Reads the asset directly to get the bytes the cached copy must equal.
        try (InputStream in = context.getAssets().open("urdu.pdf")) {
            asset = in.readAllBytes();
        }
        assertArrayEquals(asset, Files.readAllBytes(AppConstants.copyAssetToCache(context, "urdu.pdf").toPath()));
        // Works as an expected-exception check: if the copy returns, the AssertionError fails the
        // test; an IOException is the pass.
        try {
            AppConstants.copyAssetToCache(context, "missing.pdf");
            throw new AssertionError("a missing asset was copied");
        } catch (IOException expected) {
        }
    }
}
