/*
 * Walks the real app start under Robolectric with native graphics. It resolves the launcher
 * activity from the manifest, then loops on one activity: it answers any new permission request,
 * runs the main looper and follows any activity start that names a component. The step counter
 * goes back to 0 for each new activity, so every screen gets up to 200 idle steps before the walk
 * ends on it. Screenshots are taken at step 3, and again when a screen is left after step 3. The
 * final screen is always saved and must be HomeActivity.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import testing.AppHost;

/**
 * The start: runs the app from its manifest's launcher intent under Robolectric, grants the permissions it asks for
 * (as a user tapping allow), lets the splash finish, saves a PNG of each screen it reaches under target/screens/ and
 * prints the activity it ended on. Run it alone with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void launcherReachesHome() throws Exception {
        // The media store is filled before any activity starts, so the first screens can read
        // audio.
        AppHost.installMediaStore();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppHost.app().getPackageName());
        List<ResolveInfo> found = AppHost.app().getPackageManager().queryIntentActivities(launcher, 0);
        // The first matching launcher activity is taken, and found.get(0) throws if the manifest
        // declares none.
        Intent intent = launcher.setClassName(AppHost.app(), found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        File screens = new File("target/screens");
        screens.mkdirs();
        int shot = 0;
        ShadowActivity.PermissionsRequest answered = null;
        // The loop ends only after 200 steps on one screen with no new screen started, because
        // every screen change resets step.
        for (int step = 0; step < 200; step++) {
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            // answered holds the request that was already handled. Each request object is answered
            // once, even though getLastRequestedPermission keeps returning it.
            if (asked != null && asked != answered) {
                answered = asked;
                AppHost.grant(asked.requestedPermissions);
                // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                // every permission asked for is reported as granted.
                int[] results = new int[asked.requestedPermissions.length];
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            }
            // By step 3 the screen has had three idle rounds to draw, so its picture is taken
            // here.
            if (step == 3) {
                save(activity, new File(screens, (++shot) + "-" + activity.getClass().getSimpleName() + ".png"));
            }
            AppHost.idle(100);
            Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
            // An intent without a component, such as a system settings or chooser intent, is
            // printed and not followed. The walk stays on the current activity.
            if (next != null && next.getComponent() == null) {
                System.out.println("Not an app screen, left to the system: " + next);
            } else if (next != null) {
                // If the screen is left after step 3, a second, later picture of it is saved. A
                // screen left before step 3 gets no picture.
                if (step > 3) {
                    save(activity, new File(screens, (++shot) + "-" + activity.getClass().getSimpleName() + ".png"));
                }
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // This is set to 0, and the loop's step++ then makes it 1, so the new screen
                // starts counting from 1.
                step = 0;
            }
        }
        // Saves the screen the walk ended on, whether or not it was already saved.
        save(activity, new File(screens, (++shot) + "-" + activity.getClass().getSimpleName() + ".png"));
        System.out.println("Ended on " + activity.getClass().getName());
        // The run passes only if the launcher path ends on HomeActivity.
        assertEquals("com.prisario.mix.activity.HomeActivity", activity.getClass().getName());
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size. In that case the picture falls back
        // to 1080 by 1920 so that createBitmap gets positive sizes.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
