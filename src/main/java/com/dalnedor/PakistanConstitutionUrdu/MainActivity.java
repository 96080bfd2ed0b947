/*
 * Hosts the app's three screens in one container and switches them from the options menu, each
 * time replacing the container's fragment with a new instance. At creation it also builds and
 * starts loading the interstitial ad, unless the showads preference says otherwise, and leaves it
 * in AppConstants for other screens.
 */
package com.dalnedor.PakistanConstitutionUrdu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dalnedor.PakistanConstitutionUrdu.ads.HomeFragment;
import com.dalnedor.PakistanConstitutionUrdu.ads.PromoteFragment;
import com.dalnedor.PakistanConstitutionUrdu.ads.SchedulesFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the fragment manager restores the shown screen,
        // which a replace here would reset to home.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference counts as yes; any other value skips the block and leaves
        // interstitialAd as it was, since the field is static.
        if (sharedPreferences.getString("showads", "yes").equals("yes")) {
            AppConstants.interstitialAd = new InterstitialAd(this);
            AppConstants.interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            AppConstants.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            showFragment(new HomeFragment());
        } else if (id == R.id.action_schedules) {
            showFragment(new SchedulesFragment());
        } else if (id == R.id.action_promote) {
            showFragment(new PromoteFragment());
        } else {
            // Other items go to the default handling; the three screens return true to mark the
            // click as handled.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
