/*
 * Draws a home-screen clock from themed digit images and refreshes it about once a second.
 * Enabling the first instance schedules a repeating one-second alarm that broadcasts
 * CLOCK_WIDGET_UPDATE. onReceive then redraws every placed instance through updateAppWidget, and
 * disabling the last instance cancels the alarm through an equal PendingIntent. Each redraw reads
 * the click action, theme and hour format from default shared preferences. The static fields carry
 * the time format, the last overlay re-roll time and its overlays from one call to the next within
 * the process.
 */
package com.solrelia.apps.doctorwhoclockwidget.providers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.solrelia.apps.doctorwhoclockwidget.MainActivity;
import com.solrelia.apps.doctorwhoclockwidget.R;
import com.solrelia.apps.doctorwhoclockwidget.util.ClockIntent;
import com.solrelia.apps.doctorwhoclockwidget.util.DigitHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class ClockWidgetProvider extends AppWidgetProvider {

    private static final String LOG_TAG = "DoctorWhoWidget";
    /**
     * Action of the tick broadcast; onReceive redraws only for intents that carry it.
     */
    public static String CLOCK_WIDGET_UPDATE =
            "com.solrelia.apps.widget.DOCTOR_WHO_WIDGET_UPDATE";
    /**
     * Twelve-hour pattern used until a widget_hour_format preference is read, which replaces it.
     * For example, 14:05 formats as "02:05", and the digit helpers take their characters from that
     * string.
     */
    private static DateFormat df = new SimpleDateFormat("hh:mm");
    private static DateFormat descriptiveDateFormat;
    /**
     * Time of the last overlay re-roll; it is null until the first redraw in this process, which
     * forces a roll.
     */
    private static Date lastUpdate;
    /**
     * Character overlays of the last re-roll, for hour_first, hour_second, minute_first and
     * minute_second. Each redraw replaces the whole widget, so every redraw sets them.
     */
    private static int[] overlays = new int[4];

    /**
     * Uses the same action and request code on each call, so the PendingIntent built in onDisabled
     * matches the one scheduled in onEnabled and cancel finds it.
     */
    private PendingIntent createClockTickIntent(Context context) {
        Intent intent = new Intent(CLOCK_WIDGET_UPDATE);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(LOG_TAG, "Widget Provider enabled.  Starting timer to update widget every second");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first tick comes one second from now, then one every 1000 ms. RTC alarms do not wake
        // the device, so ticks while it is asleep wait until it wakes.
        calendar.add(Calendar.SECOND, 1);
        am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 1 * 1000,
                createClockTickIntent(context));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(LOG_TAG, "Widget Provider disabled. Turning off timer");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(createClockTickIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass sends the standard widget broadcasts on to onUpdate, onEnabled and
        // onDisabled; the custom tick is handled only by the check below.
        super.onReceive(context, intent);

        if (ClockWidgetProvider.CLOCK_WIDGET_UPDATE.equals(intent.getAction())) {
            ComponentName thisAppWidget =
                    new ComponentName(context.getPackageName(), getClass().getName());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance of this provider; with none placed, the loop does nothing.
            int ids[] = appWidgetManager.getAppWidgetIds(thisAppWidget);
            for (int appWidgetID : ids) {
                ClockWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetID);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Reads preferences and attaches only the click handler here; updateAppWidget then fully
        // redraws each instance.
        final int N = appWidgetIds.length;
        String actionType="0";
        int theme;
        Log.d(LOG_TAG, "Updating Example Widgets.");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing or empty preference keeps "0", which opens MainActivity; "1" uses the intent
        // from ClockIntent instead.
        String last_action_type = sharedPref.getString("widget_click_action", "");
        if (!last_action_type.isEmpty()) {
            actionType = last_action_type;
            Log.d(LOG_TAG, "Type: " + actionType);
        }
        int last_color_theme = sharedPref.getInt("color_theme", -1);
        if (last_color_theme != -1) {
            theme = last_color_theme;
            Log.d(LOG_TAG, "Theme: " + theme);
        }
        last_action_type = sharedPref.getString("widget_hour_format", "");
        if (!last_action_type.isEmpty()) {
            // A stored pattern replaces the shared static df, so later tick redraws use it as
            // well.
            df = new SimpleDateFormat(last_action_type);
            Log.d(LOG_TAG, "Date Format: " + df);
        }


        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews updateViews =
                    new RemoteViews(context.getPackageName(), R.layout.widget_base);
            if (actionType.equals("0")) {
                Intent widgetIntent = new Intent(context, MainActivity.class);
                updateViews.setOnClickPendingIntent(R.id.clock_container, PendingIntent.getActivity(
                        context, 0, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                appWidgetManager.updateAppWidget(appWidgetId, updateViews);
            } else if (actionType.equals("1")) {
                // When ClockIntent returns null, no click handler is attached to this instance.
                Intent intent = ClockIntent.get(context.getPackageManager());
                if (intent != null) {
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    updateViews.setOnClickPendingIntent(R.id.clock_container, pendingIntent);
                    appWidgetManager.updateAppWidget(appWidgetId, updateViews);
                }
            }
            ClockWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId) {
        String actionType="0";
        // Stays 0 when color_theme is unset (-1); the value picks the theme used for the digits
        // and indexes DigitHelper's theme list for the date color.
        int theme=0;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String last_action_type = sharedPref.getString("widget_click_action", "");
        if (!last_action_type.isEmpty()) {
            actionType = last_action_type;
        }
        int last_color_theme = sharedPref.getInt("color_theme", -1);
        if (last_color_theme != -1) {
            theme = last_color_theme;
        }
        last_action_type = sharedPref.getString("widget_hour_format", "");
        if (!last_action_type.isEmpty()) {
            df = new SimpleDateFormat(last_action_type);
        }

        Date currentDate = new Date();
        String currentTime = df.format(currentDate);
        // Rebuilt from a string resource on each redraw, so the date text follows the current
        // resources.
        descriptiveDateFormat =
                new SimpleDateFormat(context.getString(R.string.long_date_format));

        RemoteViews updateViews =
                new RemoteViews(context.getPackageName(), R.layout.widget_base);
        updateViews.setImageViewResource(R.id.hour_first,
                DigitHelper.getFirstHourDigit(theme, currentTime));
        updateViews
                .setImageViewResource(R.id.hour_second, DigitHelper.getSecondHourDigit(theme, currentTime));
        updateViews.setImageViewResource(R.id.colon, DigitHelper.getColon(theme));
        updateViews
                .setImageViewResource(R.id.minute_first, DigitHelper.getFirstMinuteDigit(theme, currentTime));
        updateViews.setImageViewResource(R.id.minute_second,
                DigitHelper.getSecondMinuteDigit(theme, currentTime));

        // Re-roll the random character overlays at most once a minute
        if (lastUpdate == null || currentDate.getTime() - lastUpdate.getTime() > 60 * 1000) {
            // A roll happens when there is no previous roll or more than 60000 ms have passed
            // since it. All four slots reset to the empty drawable, then each slot may
            // independently get a random character. For example, a redraw 61 s after the last roll
            // re-rolls, while one at 59 s reuses the stored overlays.
            overlays = new int[] {R.drawable.empty, R.drawable.empty, R.drawable.empty, R.drawable.empty};

            // nextInt(100) yields 0..99, so "< 30" is a 30% chance. hour_second and minute_second
            // get 30%, while hour_first and minute_first get 10%.
            if (new Random().nextInt(100) < 30) {
                overlays[1] = DigitHelper.getRandomCharacterDrawable();
            }
            if (new Random().nextInt(100) < 10) {
                overlays[0] = DigitHelper.getRandomCharacterDrawable();
            }
            if (new Random().nextInt(100) < 10) {
                overlays[2] = DigitHelper.getRandomCharacterDrawable();
            }
            if (new Random().nextInt(100) < 30) {
                overlays[3] = DigitHelper.getRandomCharacterDrawable();
            }
            // Stamped only when a roll happens, so the one-minute window counts from the roll, not
            // from each tick.
            lastUpdate = currentDate;
        }
        updateViews.setImageViewResource(R.id.hour_first_overlay, overlays[0]);
        updateViews.setImageViewResource(R.id.hour_second_overlay, overlays[1]);
        updateViews.setImageViewResource(R.id.minute_first_overlay, overlays[2]);
        updateViews.setImageViewResource(R.id.minute_second_overlay, overlays[3]);
        // The date is drawn into a bitmap with the asset font, in the theme's preview color, at
        // size 20 passed through convertDiptoPix.
        String dateString = descriptiveDateFormat.format(currentDate);
        updateViews.setImageViewBitmap(R.id.clock_date_description, getFontBitmap(context, dateString,
                DigitHelper.getThemes().get(theme).getPreview(), 20));

        // Same click wiring as in onUpdate, so every redraw keeps the handler on the new
        // RemoteViews.
        if (actionType.equals("0")) {
            Intent widgetIntent = new Intent(context, MainActivity.class);
            updateViews.setOnClickPendingIntent(R.id.clock_container, PendingIntent.getActivity(
                    context, 0, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        } else if (actionType.equals("1")) {
            Intent intent = ClockIntent.get(context.getPackageManager());
            if (intent != null) {
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                updateViews.setOnClickPendingIntent(R.id.clock_container, pendingIntent);
                appWidgetManager.updateAppWidget(appWidgetId, updateViews);
            }
        }
        // This final push sends the views in every case, including when no click handler was
        // attached.
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    /**
     * Width is the measured text plus pad on each side, height is fontSizePX / 0.75, and the
     * baseline sits at fontSizePX, leaving a quarter of the height below it. For example, 40 px
     * text gives pad 4 and height 53.
     */
    public static Bitmap getFontBitmap(Context context, String text, int color, float fontSizeSP) {
        int fontSizePX = convertDiptoPix(context, fontSizeSP);
        int pad = (fontSizePX / 9);
        Paint paint = new Paint();
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arcadepixel.ttf");
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(fontSizePX);

        int text_width = (int) (paint.measureText(text) + pad * 2);
        int height = (int) (fontSizePX / 0.75);

        // ARGB_4444 keeps the background transparent, using half the memory of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(text_width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        float xOriginal = pad;

        // Black shadow offset on both sides, then the colored text on top
        paint.setColor(Color.BLACK);
        // Two black copies, offset one pixel up-left and one pixel down-right, form a shadow
        // before the colored pass is drawn over them.
        canvas.drawText(text, xOriginal - 1, fontSizePX - 1, paint);
        canvas.drawText(text, xOriginal + 1, fontSizePX + 1, paint);

        paint.setColor(color);
        canvas.drawText(text, xOriginal, fontSizePX, paint);

        return bitmap;
    }

    public static int convertDiptoPix(Context context, float dip) {
        // Scales by display density as dp, not by the user's font scale, and truncates; for
        // example, 20 at density 1.5 gives 30.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context
                .getResources().getDisplayMetrics());
    }
}
