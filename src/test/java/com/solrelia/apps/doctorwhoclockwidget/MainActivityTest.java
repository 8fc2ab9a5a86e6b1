/*
 * Drives MainActivity's preference list and dialogs in Robolectric and checks both what is stored
 * in the default SharedPreferences and what a placed widget draws after tick(). It reuses
 * ClockWidgetTest's helpers. It also follows the menu into the about screen, through its rate
 * button and its up button.
 */
package com.solrelia.apps.doctorwhoclockwidget;

import static com.solrelia.apps.doctorwhoclockwidget.ClockWidgetTest.assertShowsTime;
import static com.solrelia.apps.doctorwhoclockwidget.ClockWidgetTest.drawable;
import static com.solrelia.apps.doctorwhoclockwidget.ClockWidgetTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.solrelia.apps.doctorwhoclockwidget.providers.ClockWidgetProvider_;
import com.solrelia.apps.doctorwhoclockwidget.util.DigitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly set-up activity.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));

    @Test
    public void chosenThemeIsStoredAsItsPositionAndDrawnOnTheNextTick() {
        View widget = widgets.getViewFor(widgets.createWidget(ClockWidgetProvider_.class, R.layout.widget_base));
        // The dialog opened by choose stays the latest one, so its list can still be read below.
        choose("color_theme", 4);
        ListView themes = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Row 4's background must be theme 4's preview colour, as drawn by ThemeAdapter.
        assertEquals(DigitHelper.getThemes().get(4).getPreview(),
                ((ColorDrawable) themes.getAdapter().getView(4, null, themes).getBackground()).getColor());
        // The default of -1 makes a missing value fail instead of matching a real position.
        assertEquals(4, prefs.getInt("color_theme", -1));
        tick();
        assertEquals(DigitHelper.getColon(4), drawable(widget, R.id.colon));
    }

    @Test
    public void chosenTapActionAndHourFormatAreStoredAsStringsAndTheWidgetFollowsTheFormat() {
        View widget = widgets.getViewFor(widgets.createWidget(ClockWidgetProvider_.class, R.layout.widget_base));
        // Item 1 of each list preference is chosen, and both values are stored as strings: "1" and
        // "HH:mm".
        choose("widget_click_action", 1);
        choose("widget_hour_format", 1);
        assertEquals("1", prefs.getString("widget_click_action", null));
        assertEquals("HH:mm", prefs.getString("widget_hour_format", null));

        Date before = new Date();
        tick();
        // The widget was placed before the format changed, so this tick must redraw it in the
        // 24-hour pattern.
        assertShowsTime(widget, 0, "HH:mm", before);
    }

    @Test
    public void aboutOpensFromTheMenuRatesInTheMarketAndGoesBackUp() {
        // clickMenuItem passes the item to onOptionsItemSelected, as a real menu tap would.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity_.class.getName(), about.getComponent().getClassName());

        // The about activity is built from the started intent itself, so it receives whatever that
        // intent carries.
        AboutActivity_ aboutActivity = Robolectric.buildActivity(AboutActivity_.class, about).setup().get();
        aboutActivity.findViewById(R.id.rateButton).performClick();
        assertEquals(Uri.parse("market://details?id=com.solrelia.apps.doctorwhoclockwidget"),
                shadowOf(aboutActivity).getNextStartedActivity().getData());
        // android.R.id.home is the up button, and handling it must finish the activity.
        aboutActivity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(aboutActivity.isFinishing());
    }

    /** Clicks the preference with this key in the settings list, then the item of the dialog it opens. */
    private void choose(String key, int item) {
        ListView list = activity.getListView();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // Preferences are matched to rows by object identity with the adapter's item, and
            // every row is checked.
            if (activity.findPreference(key) == list.getAdapter().getItem(position)) {
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            }
        }
        // The first idle lets the dialog appear before its item is clicked. The second lets the
        // click's handler run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
