/*
 * Boots the launcher activity under Robolectric with native graphics against the local Backend
 * server, then reports what its first screen shows. The server is started before MainActivity so
 * requests sent during setup can reach it, and settling the main looper lets their answers reach
 * the views. The decor view is then walked by collect to print each visible non-empty text, and
 * the same view tree is drawn into a bitmap saved as a PNG under target.
 */
package com.book.douziit.jinmoer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.douziit.jinmoer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric is the phone here. Starts the backend stand-in on loopback, then the launcher, lets it
 * settle while the server answers, prints the texts the screen shows and writes target/start.png.
 * Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("backend: " + AppTestSupport.server().baseUrl());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("screen texts:" + texts);
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either
        // side is zero, so the activity must have been laid out by setup() first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible prunes its whole subtree, so texts inside a hidden or gone
        // container are never printed even when the children themselves are marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
