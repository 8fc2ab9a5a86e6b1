/*
 * Shows the about screen. Once AndroidAnnotations has bound the views, it turns on the action
 * bar's up arrow and loads a banner ad. The home item goes back through normal back navigation,
 * and the rate button opens the app's store listing.
 */
package com.solrelia.apps.doctorwhoclockwidget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends Activity {

    @ViewById(R.id.adView)
    protected AdView adView;

    /**
     * Runs after the generated subclass has inflated the layout and injected adView, so adView is
     * set before loadAd is called.
     */
    @AfterViews
    public void initializeComponents(){
        getActionBar().setDisplayHomeAsUpEnabled(true);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("36B834E25D1CCB64").build();

        adView.loadAd(adRequest);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Click(R.id.rateButton)
    public void onRateButtonClick(){
        // The market scheme needs a store app to handle it; if none is installed, startActivity
        // throws ActivityNotFoundException.
        Uri uri = Uri.parse("market://details?id=com.solrelia.apps.doctorwhoclockwidget");
        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                uri);
        startActivity(rateIntent);
    }
}
