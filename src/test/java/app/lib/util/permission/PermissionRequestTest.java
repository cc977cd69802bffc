package app.lib.util.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.lib.util.permission.helper.PermissionHelper;
import app.platform.dialog.AlertDialogUtil;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    private static final String[] RECORD = {Manifest.permission.RECORD_AUDIO};

    /** A screen that keeps the answer it was given. */
    public static class Host extends Activity {
        int requestCode;
        int[] results;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.results = grantResults;
        }
    }

    private static Host host() {
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aGrantedPermissionIsAnsweredWithoutAskingTheSystem() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD);
        Host host = host();
        new PermissionRequest(new PermissionHelper(host), RECORD, 12306, null, null).request();
        assertEquals(12306, host.requestCode);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, host.results);
        assertNull(shadowOf(host).getLastRequestedPermission());
    }

    @Test
    public void aDeniedPermissionIsAskedForOrRefusedThroughTheRationale() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(RECORD);
        Host host = host();
        new PermissionRequest(new PermissionHelper(host), RECORD, 12306, null, null).request();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(12306, asked.requestCode);
        assertArrayEquals(RECORD, asked.requestedPermissions);
        assertNull(host.results);

        // after a refusal the rationale comes first; cancelling it answers "denied"
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD[0], true);
        AlertDialogUtil.AlertDialogBuilder rationale = AlertDialogUtil.AlertDialogBuilder.create(host);
        rationale.message = "The recorder needs the microphone";
        rationale.positiveText = "OK";
        rationale.negativeText = "Cancel";
        final boolean[] cancelled = {false};
        new PermissionRequest(new PermissionHelper(host), RECORD, 12307, rationale, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled[0] = true;
            }
        }).request();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel").performClick();
        assertEquals(12307, host.requestCode);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_DENIED}, host.results);
        assertTrue(cancelled[0]);
        assertEquals(12306, shadowOf(host).getLastRequestedPermission().requestCode);
    }
}
