package com.obbefen.mv510;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.longtooth.LongToothServer;

/**
 * The start command (README "Start"): the LongTooth stand-in on 127.0.0.1, then the app under
 * Robolectric (host AppMV510, the manifest's launcher activity) with the settings pointing at the
 * stand-in and the run-time permissions granted; draws the screen it settles on to a PNG and
 * prints its texts. Not named *Test, so it runs only when asked for: -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LongToothServer server = TestApp.begin();
        System.out.println("LongTooth stand-in on 127.0.0.1:" + server.getPort());
        TestApp.launcher();
        // The condition never holds, so this runs the system for the whole wait: 3000 ms stretched
        // fourfold, about 12 s of real time, for the launcher to settle.
        TestApp.waitFor(() -> false, 3000);
        Activity top = TestApp.top();
        View root = top.getWindow().getDecorView();
        // The size comes from the last layout; a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // -Dstart.png overrides the path; its directory must exist, or FileOutputStream throws.
        File png = new File(System.getProperty("start.png", "target/first-screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(top.getClass().getSimpleName() + " drawn to " + png + ", its texts:");
        // Only visible views are listed, in tree order.
        for (String text : TestApp.texts(root)) {
            System.out.println("  " + text);
        }
    }
}
