package com.evlatec.TiffFactory;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Starts the app under Robolectric, its host here: mvn test -Dtest=Start [-Dimage=PATH]. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Lets the app's threads and the main looper run until done holds, five seconds at most. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** MyActivity started as by another app's "open with" of that file, or plainly for null. */
    static MyActivity start(File file) throws Exception {
        Intent intent = file == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        MyActivity activity = Robolectric.buildActivity(MyActivity.class, intent).setup().get();
        runUntil(() -> file == null || activity.iv.getDrawable() != null);
        return activity;
    }

    @Test
    public void start() throws Exception {
        String image = System.getProperty("image");
        MyActivity activity = start(image == null ? null : new File(image));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
