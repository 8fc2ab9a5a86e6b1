/*
 * Shows the widget's settings screen, built from an XML preference resource, and writes each
 * choice into the default SharedPreferences. The colour theme is chosen in a dialog listing
 * DigitHelper's themes, and the tapped position is saved as an int under "color_theme". The
 * options menu opens the about screen.
 */
package com.solrelia.apps.doctorwhoclockwidget;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.solrelia.apps.doctorwhoclockwidget.preferece.ThemeAdapter;
import com.solrelia.apps.doctorwhoclockwidget.util.DigitHelper;

/**
 * The widget's settings, kept in the default SharedPreferences that the widget reads.
 */
public class MainActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // color_theme is stored as an int position in DigitHelper.getThemes(), so no ListPreference
        findPreference("color_theme").setOnPreferenceClickListener(preference -> {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.color_theme)
                    .setAdapter(new ThemeAdapter(this, DigitHelper.getThemes()), (dialog, position) ->
                            PreferenceManager.getDefaultSharedPreferences(this).edit()
                                    .putInt("color_theme", position).apply())
                    .show();
            // Returning true marks the click as handled, so the preference's own click handling
            // does not run after the dialog opens.
            return true;
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            // Returning true here keeps this item from reaching the superclass handler.
            AboutActivity_.intent(this).start();
            return true;
        }
        // Any other item, such as one the superclass knows, is passed on unchanged.
        return super.onOptionsItemSelected(item);
    }
}
