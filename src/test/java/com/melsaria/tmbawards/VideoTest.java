/*
 * Checks the two video screens under Robolectric. Each must play its raw clip, store its video
 * number in shared preferences, and on a "stop" extra start MainActivity as a new, cleared task.
 * The flash screen must also turn the camera torch on, release the camera once stopped, and keep
 * playing when opening the camera throws.
 */
package com.melsaria.tmbawards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Expects the URI built from the package name and the raw resource id, playback already
     * running, and the given number stored as "playing_video" in "my_prefs".
     */
    static void assertPlaysAndStores(Activity activity, int raw, int stored) {
        VideoView videoView = activity.findViewById(R.id.videoView);
        assertEquals("android.resource://com.melsaria.tmbawards/" + raw, shadowOf(videoView).getVideoURIString());
        assertTrue(videoView.isPlaying());
        assertEquals(stored, activity.getSharedPreferences("my_prefs", 0).getInt("playing_video", 0));
    }

    /**
     * Builds a fresh screen with "stop" set. Expects it to start MainActivity with "stop_call"
     * true and exactly the NEW_TASK and CLEAR_TASK flags, which replace the back stack.
     */
    static void assertStopReturnsToMain(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("stop", true)).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("stop_call", false));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void awardVideoLoopsAndStops() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("video", 1))
                .setup().get();
        assertPlaysAndStores(activity, R.raw.award_video, 1);
        assertStopReturnsToMain(VideoActivity.class);
    }

    @Test
    public void flashRewardKeepsTheTorchOnWhileShown() {
        // Declares the camera feature as present, so the screen's torch path runs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<VideoTwoActivity> controller =
                Robolectric.buildActivity(VideoTwoActivity.class, new Intent().putExtra("video", 2)).setup();
        assertPlaysAndStores(controller.get(), R.raw.flash_reward, 2);
        // Reads the screen's "camera" field by reflection to check the flash mode set on it.
        Camera camera = ReflectionHelpers.getField(controller.get(), "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // Pausing and stopping the activity must leave the camera released.
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
        assertStopReturnsToMain(VideoTwoActivity.class);
    }

    /**
     * Makes Camera.open throw, as it does when the camera service cannot be reached.
     */
    @Implements(Camera.class)
    public static class ShadowBusyCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void flashRewardPlaysWhenTheCameraIsBusy() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        VideoTwoActivity activity = Robolectric.buildActivity(VideoTwoActivity.class, new Intent().putExtra("video", 2))
                .setup().get();
        // The same playback checks must pass, so a camera that cannot be opened must not stop the
        // video.
        assertPlaysAndStores(activity, R.raw.flash_reward, 2);
    }
}
