/*
 * Builds the manifest's launcher activity under Robolectric and waits for its branch list. It then
 * clicks the first branch so the guard list fills, prints both lists and draws the whole window
 * into a PNG. Each list is read only after its adapter is set.
 */
package com.elnevio.security_tracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.StandIns;

/**
 * The start: the stand-ins come up, and the host (Robolectric) opens the app's launcher from the
 * manifest, as a device would. What the first screen holds is printed and saved as
 * target/launcher.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchExample {

    @Test
    public void openLauncher() throws Exception {
        StandIns.start();
        // getLaunchIntentForPackage resolves the activity declared for MAIN and LAUNCHER. It
        // returns null when there is none, and the next line would then fail.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The component's class is loaded by name and narrowed with asSubclass, which throws if
        // the launcher is not an Activity.
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the window is attached and laid out
        // before the screenshot.
        Activity screen = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        ListView branches = screen.findViewById(R.id.multi_login_branch_list);
        // Until an adapter is set, getAdapter() is null and the loop below would throw.
        AppTestBase.await(() -> branches.getAdapter() != null);
        System.out.println("Launcher: " + screen.getClass().getSimpleName());
        for (int i = 0; i < branches.getAdapter().getCount(); i++) {
            System.out.println("  branch: " + branches.getAdapter().getItem(i));
        }
        shadowOf(branches).performItemClick(0);
        ListView guards = screen.findViewById(R.id.multi_login_guard_list);
        AppTestBase.await(() -> guards.getAdapter() != null);
        for (int i = 0; i < guards.getAdapter().getCount(); i++) {
            System.out.println("  guard of " + branches.getAdapter().getItem(0) + ": " + guards.getAdapter().getItem(i));
        }
        View root = screen.getWindow().getDecorView().getRootView();
        // The qualifiers give 360x640 dp at xhdpi, two pixels per dp, so the bitmap is about
        // 720x1280. createBitmap throws on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Only under the class's NATIVE graphics mode does this render real pixels.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launcher.png");
    }
}
