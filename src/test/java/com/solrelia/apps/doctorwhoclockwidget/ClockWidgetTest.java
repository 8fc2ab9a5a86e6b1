/*
 * Robolectric tests for the clock widget that read back its screen. Each test places widgets
 * through ShadowAppWidgetManager and writes default SharedPreferences before a placement or a
 * tick. tick() fires the provider's repeating alarm and drains the main looper. The test then
 * checks which drawable resource each ImageView was inflated from. The static helpers tick,
 * drawable and assertShowsTime are also used by MainActivityTest.
 */
package com.solrelia.apps.doctorwhoclockwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ImageView;

import com.solrelia.apps.doctorwhoclockwidget.providers.ClockWidgetProvider;
import com.solrelia.apps.doctorwhoclockwidget.providers.ClockWidgetProvider_;
import com.solrelia.apps.doctorwhoclockwidget.util.DigitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWidgetTest {
    /**
     * This order (hour tens, hour units, minute tens, minute units) matches a formatted time with
     * its colon removed, which assertShowsTime relies on.
     */
    private static final int[] DIGITS = {R.id.hour_first, R.id.hour_second, R.id.minute_first, R.id.minute_second};
    /**
     * Kept in the same order as DIGITS, so overlays() lists the overlay drawables position by
     * position.
     */
    private static final int[] OVERLAYS =
            {R.id.hour_first_overlay, R.id.hour_second_overlay, R.id.minute_first_overlay, R.id.minute_second_overlay};

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void placedWidgetShowsTheTimeInThemeZeroWhenNoneIsChosen() {
        // The pattern is stored before the widget exists, so the first drawing on placement must
        // already use it.
        prefs().putString("widget_hour_format", "hh:mm").apply();
        // This is taken before placement, so the check still passes if the minute changes between
        // drawing and asserting.
        Date before = new Date();
        View widget = widgets.getViewFor(widgets.createWidget(ClockWidgetProvider_.class, R.layout.widget_base));

        // Theme 0 is expected because no "color_theme" was ever stored.
        assertShowsTime(widget, 0, "hh:mm", before);
        String date = new SimpleDateFormat(app.getString(R.string.long_date_format)).format(new Date());
        Bitmap dateLine = ((BitmapDrawable) image(widget, R.id.clock_date_description).getDrawable()).getBitmap();
        Paint assetFont = new Paint();
        assetFont.setTypeface(Typeface.createFromAsset(app.getAssets(), "fonts/arcadepixel.ttf"));
        assetFont.setTextSize(20);
        // 20 dp is 20 px at Robolectric's density, padded by 20 / 9 px on either side
        assertEquals((int) (assetFont.measureText(date) + 2 * 2), dateLine.getWidth());
        // An exact pixel match with theme 0's preview colour shows that the date text is drawn in
        // that theme's colour.
        assertTrue(containsColour(dateLine, DigitHelper.getThemes().get(0).getPreview()));
    }

    @Test
    public void alarmTicksRedrawEveryWidgetUntilTheLastIsRemoved() {
        int[] ids = widgets.createWidgets(ClockWidgetProvider_.class, R.layout.widget_base, 2);
        // Placing widgets schedules one repeating alarm with a 1000 ms interval.
        assertEquals(1000, alarms().peekNextScheduledAlarm().getIntervalMs());

        // The theme is stored after placement, so only the tick can have drawn it, and both
        // widgets must show it.
        prefs().putInt("color_theme", 5).apply();
        tick();
        for (int id : ids) {
            assertEquals(DigitHelper.getColon(5), drawable(widgets.getViewFor(id), R.id.colon));
        }

        // The disabled broadcast is delivered straight to the provider, and afterwards no alarm
        // may remain scheduled.
        widgets.getAppWidgetProviderFor(ids[0]).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void charactersStayUntilTheNextReroll() throws Exception {
        int id = widgets.createWidget(ClockWidgetProvider_.class, R.layout.widget_base);
        // lastUpdate is a static field of the provider, reached by reflection and cleared before
        // each tick in the loop below.
        Field lastUpdate = ClockWidgetProvider.class.getDeclaredField("lastUpdate");
        lastUpdate.setAccessible(true);
        int[] rolled;
        // The loop retries while all four overlays show R.drawable.empty, so the later comparison
        // checks at least one real character.
        do {
            lastUpdate.set(null, null);
            tick();
            rolled = overlays(widgets.getViewFor(id));
        } while (Arrays.stream(rolled).allMatch(overlay -> overlay == R.drawable.empty));

        // This tick leaves lastUpdate as the loop left it, and the overlays rolled before must
        // still be shown.
        tick();
        // The launcher rebuilds the widget from the last update alone
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertArrayEquals(rolled, overlays(widgets.getViewFor(id)));
    }

    @Test
    public void tapOpensThisAppOrTheClockApp() throws Exception {
        View widget = widgets.getViewFor(widgets.createWidget(ClockWidgetProvider_.class, R.layout.widget_base));
        // With no "widget_click_action" stored, a tap starts MainActivity.
        assertEquals(new ComponentName(app, MainActivity.class), tap(widget).getComponent());

        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Alarms");
        IntentFilter showAlarms = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
        // CATEGORY_DEFAULT is needed because implicit activity intents resolve only to filters
        // that declare it.
        showAlarms.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, showAlarms);
        // The action is stored as the string "1". The tick redraws the widget so the next tap
        // starts the show-alarms intent.
        prefs().putString("widget_click_action", "1").apply();
        tick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, tap(widget).getAction());
    }

    @Test
    public void tapOpensNothingWithoutAClockApp() {
        prefs().putString("widget_click_action", "1").apply();
        View widget = widgets.getViewFor(widgets.createWidget(ClockWidgetProvider_.class, R.layout.widget_base));
        // The stored choice asks for the clock app, but no activity handles the action, so the tap
        // must start nothing.
        assertNull(tap(widget));
    }

    @Test
    public void digitsAreReadFromPositionsAroundTheSeparator() {
        // Theme 1 yields the orange drawables. "09:45" gives 0 and 9 from the characters before
        // the colon, and 4 and 5 from those after it.
        assertEquals(R.drawable.orange_digit_0, DigitHelper.getFirstHourDigit(1, "09:45"));
        assertEquals(R.drawable.orange_digit_9, DigitHelper.getSecondHourDigit(1, "09:45"));
        assertEquals(R.drawable.orange_digit_4, DigitHelper.getFirstMinuteDigit(1, "09:45"));
        assertEquals(R.drawable.orange_digit_5, DigitHelper.getSecondMinuteDigit(1, "09:45"));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    /** Fires the widget's repeating alarm once. */
    static void tick() {
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // Idling runs whatever the alarm's broadcast posted to the main looper, so views are
        // redrawn before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** The four digits must be the theme's drawables for the time in pattern when drawn, or now. */
    static void assertShowsTime(View widget, int theme, String pattern, Date drawnAfter) {
        StringBuilder shown = new StringBuilder();
        // For each digit view, the loop appends every digit whose theme drawable it holds, so
        // 09:45 reads as "0945". A view matching no digit appends nothing, and the comparison then
        // fails.
        for (int id : DIGITS) {
            for (int digit = 0; digit < 10; digit++) {
                if (DigitHelper.getThemes().get(theme).getDigit(digit) == drawable(widget, id)) {
                    shown.append(digit);
                }
            }
        }
        // Both the time at drawAfter and the current time are accepted, because a minute may roll
        // over in between. The failure message shows only the later one.
        String before = new SimpleDateFormat(pattern).format(drawnAfter).replace(":", "");
        String after = new SimpleDateFormat(pattern).format(new Date()).replace(":", "");
        assertTrue(shown + " is not " + after, shown.toString().equals(before) || shown.toString().equals(after));
        assertEquals(DigitHelper.getColon(theme), drawable(widget, R.id.colon));
    }

    private static ImageView image(View widget, int id) {
        return widget.findViewById(id);
    }

    static int drawable(View widget, int id) {
        Drawable drawable = image(widget, id).getDrawable();
        // The result is 0 for an empty view, otherwise the resource id the Robolectric shadow
        // recorded, so comparisons are by resource id, not by drawable object.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static int[] overlays(View widget) {
        return Arrays.stream(OVERLAYS).map(id -> drawable(widget, id)).toArray();
    }

    private static boolean containsColour(Bitmap bitmap, int colour) {
        // The scan needs an exact ARGB match, so some pixel of the text must carry the colour
        // unblended.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the widget and returns the activity intent it started, or null. */
    private Intent tap(View widget) {
        // The idle lets the click's pending intent run. getNextStartedActivity then removes and
        // returns the oldest started activity, or null.
        widget.findViewById(R.id.clock_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
