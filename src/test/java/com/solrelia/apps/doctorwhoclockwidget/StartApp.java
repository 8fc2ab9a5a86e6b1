/*
 * Resolves the package's launch intent to an activity class, builds that activity visible and
 * draws its decor view. It then places one widget, forces its size to 400 by 160 px and draws
 * that. save paints each view over light grey and writes a PNG into target, printing the file
 * path.
 */
package com.solrelia.apps.doctorwhoclockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.solrelia.apps.doctorwhoclockwidget.providers.ClockWidgetProvider_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command, not a test: runs the app in Robolectric as a phone would, opening it
 * from the launcher and placing one widget, and writes pictures of both into target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher entry comes from the manifest, so the activity opened is whichever one it
        // declares; the class is loaded by name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().visible().get();
        save(activity.getWindow().getDecorView(), "app-screen.png");

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(ClockWidgetProvider_.class, R.layout.widget_base));
        // Nothing hosts this widget view, so it has no size until it is measured and laid out
        // here. EXACTLY forces 400 by 160 px.
        widget.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 400, 160);
        save(widget, "widget.png");
    }

    private static void save(View view, String name) throws IOException {
        // createBitmap throws for a zero width or height, so each view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the home screen's wallpaper behind the widget
        canvas.drawColor(Color.LTGRAY);
        view.draw(canvas);
        // The path is relative to the working directory, and opening the stream fails if target
        // does not exist there.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
