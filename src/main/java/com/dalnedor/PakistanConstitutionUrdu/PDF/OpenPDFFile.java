/*
 * Shows the bundled Urdu PDF, copied from assets into the cache, in a right-to-left window,
 * starting from the page index passed in the launching intent. onCreate opens a blocking progress
 * dialog and wires load, render, error and page-change listeners on the PDF viewer. The dialog
 * closes only once both the loaded and rendered flags are set, whichever callback comes last. The
 * current page lives in the shared AppConstants.sessionCount, which the first render passes to
 * fitToWidth and later page changes keep updated. The share menu item saves a PNG screenshot of
 * the window to external storage, asking for write permission first when needed, and sends it
 * through a FileProvider URI; banner and interstitial ads run unless the showads preference is
 * turned off.
 */
package com.dalnedor.PakistanConstitutionUrdu.PDF;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalnedor.PakistanConstitutionUrdu.AppConstants;
import com.dalnedor.PakistanConstitutionUrdu.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OpenPDFFile extends AppCompatActivity {

    private PDFView pdfView;
    private ProgressDialog loadingDialog;
    File pdfFile;
    /**
     * Set by the load callback. Together with rendered it gates dismissLoadingDialog, because the
     * two viewer callbacks may fire in either order.
     */
    Boolean rendered=false;
    Boolean loaded=false;
    private TextView headingView;
    String shareText="";
    /**
     * Written by saveScreenshot and read by the share action right after it; when saveScreenshot
     * returns true, this names the file it just wrote.
     */
    private File imageFile;

    /**
     * TargetApi only quiets lint; the runtime version check is what keeps setLayoutDirection from
     * running below API 17.
     */
    @TargetApi(17)
    private void applyRtlLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Set the layout for right to left.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to the density-independent width the adaptive banner size expects. For
        // example, 1080 px at density 2.75 gives 392 dp, truncated from 392.7.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd(){
        FrameLayout adContainerView = findViewById(R.id.adView);

        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainerView.addView(adView);

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        AdRequest adRequest = builder.build();
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }

    private void showInterstitialAd(){
        // Counts every opening of this screen through the shared counter. An ad is attempted only
        // on each retryLimit-th opening; with retryLimit 3, that is the third, sixth and so on.
        AppConstants.counter++;

        if(AppConstants.counter % AppConstants.retryLimit == 0){
            if(AppConstants.interstitialAd!=null){
                if(AppConstants.interstitialAd.isLoaded()) {
                    AppConstants.interstitialAd.show();
                }else{
                    // Stepping back when the ad isn't ready keeps the next call on a multiple:
                    // counter 3 becomes 2, and the next opening raises it to 3 again and retries.
                    // When interstitialAd is null the increment stays, so the next chance comes
                    // retryLimit openings later.
                    AppConstants.counter--;
                }
            }
        }
    }

    /**
     * Returns true only when the PNG was written. Without storage permission it requests it and
     * returns false, so the user must press share again after granting, as the permission result
     * toast tells them.
     */
    public Boolean saveScreenshot(){
        if(checkStoragePermission()){

            String fileLoc = Environment.getExternalStorageDirectory().toString();
            File imageFolder = new File(fileLoc+"/InkwellApps");
            if(!imageFolder.exists()){
                imageFolder.mkdir();
            }

            // The current time in milliseconds is prefixed, so each share writes a new file rather
            // than overwriting an earlier one.
            String imageName = Long.valueOf(System.currentTimeMillis()).toString()+"image.png";

            View v1 = getWindow().getDecorView().getRootView();
            // The drawing cache must be on to capture the whole window including the toolbar, and
            // the bitmap is taken from it before the cache is switched off again.
            v1.setDrawingCacheEnabled(true);
            Bitmap bmp = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            imageFile = new File(imageFolder,imageName);

            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(imageFile);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException e) {
                Toast.makeText(getApplication(),"Unable to Create Folder to Store Image",Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                Toast.makeText(getApplication(),"Unable to Create the Image File",Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Called from both the load callback and the initial render callback; only the second of the
     * two finds both flags set and closes the dialog.
     */
    public void dismissLoadingDialog(){
        if(loaded && rendered && loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }

    public Boolean checkStoragePermission(){

        if(ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // permission is not granted, ask for the permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
            // The request code 1111 is the one onRequestPermissionsResult switches on. The answer
            // arrives later, so false here means "not granted yet".
            return false;
        }

        return true;
    }
    public void showLoadingDialog(){
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("Loading");
        loadingDialog.setMessage("Please Wait...");

        // The user cannot dismiss the dialog, so only dismissLoadingDialog or the error callback
        // closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        loadingDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_pdf);

        applyRtlLayout();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        showLoadingDialog();

        // -99 marks a missing index. Without a valid index the activity shows a toast and closes
        // at the end of onCreate.
        int index = getIntent().getExtras().getInt("index",-99);
        String heading = getIntent().getExtras().getString("title","");

        if(index!=-99){

            try{

                // The viewer is opened from a File, so the asset is copied out first. Any failure
                // here closes the activity before the viewer is set up.
                pdfFile = AppConstants.copyAssetToCache(getApplicationContext(),"urdu.pdf");
                // Seeding the shared page with the requested index lets the initial render
                // callback open at that page.
                AppConstants.sessionCount = index;

            }catch(Exception e){

                Log.e("err","exception : "+e.toString());
                Toast.makeText(this,"Something Went Wrong :(",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            headingView = findViewById(R.id.tvHeading);
            headingView.setText(heading);
            pdfView = findViewById(R.id.pdfView);

            PDFView.Configurator configurator = pdfView.fromFile(pdfFile);
            configurator.scrollHandle(new DefaultScrollHandle(getApplicationContext()));

            configurator.onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages){
                    Log.e("err","load complete "+nbPages);
                    // If the first render hasn't happened yet, the dialog stays up under this new
                    // title until it does.
                    loadingDialog.setTitle("Opening");
                    loaded=true;
                    dismissLoadingDialog();
                }
            });

            configurator.onError(new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    // A load error closes the dialog directly, skipping the flag check, and then
                    // finishes the activity.
                    loadingDialog.dismiss();
                    Toast.makeText(OpenPDFFile.this,"There is something wrong :(",Toast.LENGTH_SHORT).show();
                    finish();
                    Log.e("err","onerror "+t.toString());
                }
            });

            configurator.onRender(new OnRenderListener() {
                @Override
                public void onInitiallyRendered(int page, float pageWidth, float pageHeight) {
                    Log.e("err","render complete"+page);
                    rendered=true;
                    dismissLoadingDialog();
                    Log.e("err", "fit to width on "+AppConstants.sessionCount);
                    pdfView.fitToWidth(AppConstants.sessionCount);
                }
            });

            configurator.onPageChange(new OnPageChangeListener() {
                @Override
                public void onPageChanged(int page, int pageCount) {

                    // Page 0 is never stored, so an event reporting the first page leaves the last
                    // saved page in sessionCount.
                    if( page != 0) {
                        AppConstants.sessionCount = page;
                        Log.e("err", "onPageChanged " + AppConstants.sessionCount);
                    }
                }
            });

            configurator.load();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(OpenPDFFile.this);
            // A missing preference counts as "yes", so ads are skipped only when the value has
            // been set to something else.
            if(sharedPreferences.getString("showads","yes").equals("yes")) {
                loadBannerAd();
                showInterstitialAd();
            }
            // Returning here skips the toast below, which runs only when the index is missing.
            return;
        }

        Toast.makeText(this,"Something is not right :/",Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pdf, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_share) {
            if(saveScreenshot()){

                String shareMessage = shareText + "\n\nBrought to you by Inkwell Apps \nLike us on Facebook: http://fb.com/InkwellApps \nDownload Android App from: "+ AppConstants.appShortLink;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_SUBJECT, AppConstants.shareSubject);
                share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                // getUriForFile needs a provider declared with this authority whose paths cover
                // the screenshot folder; otherwise it throws.
                Uri screenshotUri = FileProvider.getUriForFile(
                        this,
                        "com.dalnedor.PakistanConstitutionUrdu.provider",
                        imageFile);
                share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(Intent.createChooser(share, "Share via"));
            }

        }else if(id == android.R.id.home){
            finish();
        }

        // Both handled items still fall through to the superclass call, which also handles any
        // other item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 1111:
                // An empty grantResults array means the request was interrupted, and it is treated
                // the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    try{
                        Toast.makeText(this, "Thank You for granting us permission :) Please Press the Share Again", Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        e.toString();
                    }

                } else {
                    try{
                        Toast.makeText(this, "You need to provide the permission so that you can share the screenshot :(", Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        e.toString();
                    }

                }
                break;
        }
    }
}
