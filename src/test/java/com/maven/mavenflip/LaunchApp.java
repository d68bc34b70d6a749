/*
 * Starts the app's launcher activity, or the class named by -Dlaunch.activity, under Robolectric
 * with native graphics on a 360x640 dp screen. It runs against the local backend. Each activity
 * that activity starts is started in turn through AppTestSupport.follow. show() is called on the
 * first and on the last activity: it prints the visible view tree with ids, texts and sizes, then
 * draws the decor view into a PNG.
 */
package com.maven.mavenflip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Start the app": does the host's part under Robolectric. Starts the LAUNCHER activity (or
 * -Dlaunch.activity=...), follows the activities it starts, prints each one's view tree and
 * writes target/screenshots/<Activity>.png. The flavor's resources are chosen with -Dflavor:
 *   mvn test -Dtest=LaunchApp [-Dflavor=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /**
     * Started before launch, since the first activity's application may already call the backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String name = System.getProperty("launch.activity");
        if (name == null || name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
            List<ResolveInfo> ri = ctx.getPackageManager().queryIntentActivities(main, 0);
            // Takes the first activity the package resolves for MAIN/LAUNCHER. An empty result
            // throws IndexOutOfBoundsException.
            name = ri.get(0).activityInfo.name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out before show().
        Activity first = Robolectric.buildActivity(cls).setup().get();
        show(first);
        Activity last = AppTestSupport.follow(first, 5000);
        // The condition is never true, so this turns the looper for 3 s and lets background work
        // finish before the last capture.
        AppTestSupport.waitFor(() -> false, 3000);
        show(last);
    }

    static void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder("=== " + a.getClass().getName() + " ===\n");
        dump(root, 0, sb);
        System.out.println(sb);
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out view still gets a
        // 1x1 bitmap.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        // Named by the activity's simple name, so a last activity of the same class as the first
        // overwrites its screenshot.
        File png = new File(dir, a.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    static void dump(View v, int depth, StringBuilder sb) {
        // Skipping non-visible views also skips their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // Ids that are not resources make getResourceEntryName throw. The id is then left out
            // of the line.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}
