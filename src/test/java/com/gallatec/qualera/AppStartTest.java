/*
 * Runs the app's real start under Robolectric. The launcher activity is found through the package
 * manager, built through its lifecycle and checked. The main looper is then run forward until the
 * splash starts the next screen, which is built from that same intent. show renders each screen to
 * an image and lists its visible texts, using collect to walk the view tree.
 */
package com.gallatec.qualera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as a user gets it: the launcher activity from the manifest, the splash with the
 * settings' name and version, then the hub. Each screen is saved as a PNG under target/screens and
 * its texts are printed (this is also the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void splashShowsNameAndVersionThenOpensTheHub() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving from the manifest keeps the test on whichever activity is declared as
        // launcher.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> first = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume until it is visible, so its
        // views and texts are in place.
        Activity splash = Robolectric.buildActivity(first, launch).setup().get();

        assertEquals(AppSettings.productName, text(splash, R.id.product_name));
        assertEquals("Exam Practice", AppSettings.productName);
        assertEquals("Version 2", text(splash, R.id.product_version));
        show("splash", splash);

        // Runs five seconds of the looper's clock at once, firing the splash's delayed step
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Takes the intent the splash passed to startActivity; reading it consumes it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        Activity hub = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertNotNull(hub.findViewById(R.id.btn_select_exam));
        show("hub", hub);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measuring at exactly 720 by 1280 gives the tree a phone-sized frame to lay out and draw
        // into.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The path is relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[" + name + "] " + file.getPath() + " shows:" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Buttons are TextViews too, so their labels are listed; hidden and empty views are left
        // out, and the walk is depth-first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
