/*
 * Robolectric checks of the launcher: it asks for the camera permission, each of its three buttons
 * starts the right screen with the right extra, and the toast text follows the "success" extra.
 */
package com.melsaria.tmbawards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clicks a button and takes the next started intent from Robolectric's record. Fails unless
     * that intent targets the given class, and returns it so callers can check its extras.
     */
    static Intent click(MainActivity activity, int button, Class<?> screen) {
        activity.findViewById(button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the first permission in the latest request is checked.
        assertEquals(android.Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, click(activity, R.id.btnVideo, VideoActivity.class).getIntExtra("video", 0));
        assertEquals(2, click(activity, R.id.btnFlash, VideoTwoActivity.class).getIntExtra("video", 0));
        assertEquals(activity.getString(R.string.upload_url),
                click(activity, R.id.btnCamera, CameraActivity.class).getStringExtra("target"));
    }

    @Test
    public void toastFollowsSuccess() {
        // Each build makes a fresh activity. The latest toast can be read right after setup
        // because the launcher shows it in onCreate.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("success", 1)).setup();
        assertEquals("ส่งรูปเรียบร้อย", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("success", 0)).setup();
        assertEquals("ส่งรูปไม่สำเร็จ", ShadowToast.getTextOfLatestToast());
    }
}
