package com.taltario.activitycloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start (README): starts the backend stand-in, launches the manifest's LAUNCHER
 * activity, lets it run, prints the visible texts of the screen it reaches and saves a screenshot
 * as target/screenshot.png.
 * Not part of the test run; its name matches none of surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        AppRunner app = AppRunner.launch();
        // The default of 5 seconds gives 50 steps of 100 ms of app time.
        long seconds = Long.getLong("start.seconds", 5);
        for (long i = 0; i < seconds * 10; i++) {
            app.step(Duration.ofMillis(100));
            // Only this sleep lets real time pass, about 1 s over the default 50 steps.
            Thread.sleep(20);
        }
        Activity top = app.top();
        View root = top.getWindow().getDecorView();
        System.out.println("== " + top.getClass().getName() + " \"" + top.getTitle() + "\"");
        printTexts(root);
        // The decor view must be laid out by now; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; a missing target folder makes this throw.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // A hidden or fully clipped view returns here, so none of its children is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
