/*
 * Runs the photo flow against the local stub upload server: camera result to Confirm screen, a
 * cancelled capture, a confirmed upload, failed uploads and the retake button. Before each test a
 * new server starts on a free port with an empty uploads folder, and a token is stored. Standard
 * output is captured because the stub reports what it received only by printing. Work done on
 * background threads is waited for by polling, either the main looper for the next screen or the
 * captured log, for about five seconds at most.
 */
package com.melsaria.tmbawards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    HttpServer server;
    String target;
    File uploads;
    /**
     * Collects everything printed during a test, including the stub's "saved" and "cancel" lines.
     * The original stream is kept so stopServer can put it back.
     */
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    final PrintStream out = System.out;

    @Before
    public void startServer() throws Exception {
        uploads = folder.newFolder("uploads");
        // Autoflush makes each println reach the buffer right away, where the polling loops look
        // for it.
        System.setOut(new PrintStream(log, true));
        // Port 0 lets the system pick a free port, which is read back to build the target URL.
        server = UploadServer.start(0, uploads);
        target = "http://localhost:" + server.getAddress().getPort() + "/upload?app=tmbawards";
        // Stores "tok42" under key "TOKEN" in the "TOKEN" preferences file. The log assertions for
        // "token=tok42" depend on the app reading this value and sending it in the query.
        RuntimeEnvironment.getApplication().getSharedPreferences("TOKEN", 0).edit().putString("TOKEN", "tok42").commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.setOut(out);
    }

    /**
     * Opens CameraActivity with the target and fills both fields. Presses capture, checks that a
     * camera capture was requested for a result, then delivers the given code and data as if the
     * camera app had answered.
     */
    CameraActivity takePhoto(int resultCode, Intent data) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("target", target))
                .setup().get();
        ((EditText) camera.findViewById(R.id.edt_employee_number)).setText("E042");
        ((EditText) camera.findViewById(R.id.edt_employee_name)).setText("สมชาย ใจดี");
        camera.findViewById(R.id.btnCapture).performClick();
        ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        shadowOf(camera).receiveResult(request.intent, resultCode, data);
        return camera;
    }

    ConfirmActivity confirm(String filePath) {
        return Robolectric.buildActivity(ConfirmActivity.class, new Intent().putExtra("target", target)
                .putExtra("filePath", filePath).putExtra("employeeName", "สมชาย ใจดี").putExtra("employeeNumber", "E042"))
                .setup().get();
    }

    /**
     * Up to 200 rounds of running pending main-thread work and then sleeping 25 ms, about five
     * seconds in all. This catches a screen started from work posted back by a background thread.
     */
    static Intent nextScreen(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no screen opened");
        return null;
    }

    /**
     * Presses Confirm and checks that a progress dialog appeared, then waits for the next screen.
     * Requires the dialog to be dismissed and that screen to be MainActivity, and returns its
     * "success" extra, or -1 when it is absent.
     */
    int uploadOutcome(String filePath) throws Exception {
        ConfirmActivity activity = confirm(filePath);
        activity.findViewById(R.id.btnConfirm).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Intent main = nextScreen(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main.getIntExtra("success", -1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real JPEG, decoded again on the Confirm screen
    public void photoReachesConfirmScreen() throws Exception {
        // A 4 by 3 bitmap; the width of 4 is checked again once the Confirm screen reloads the
        // saved file.
        Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        Intent next = nextScreen(takePhoto(Activity.RESULT_OK, new Intent().putExtra("data", photo)));
        assertEquals(ConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(target, next.getStringExtra("target"));
        assertEquals("E042", next.getStringExtra("employeeNumber"));
        // Only the file name is checked, because the folder is the app files directory that
        // Robolectric chooses.
        assertEquals("E042.jpg", new File(next.getStringExtra("filePath")).getName());

        // Builds Confirm from the exact intent CameraActivity sent, so the extras are read as the
        // app passes them.
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class, next).setup().get();
        assertEquals("E042", ((TextView) confirm.findViewById(R.id.txt_employee_number)).getText().toString());
        assertEquals("สมชาย ใจดี", ((TextView) confirm.findViewById(R.id.txt_employee_name)).getText().toString());
        ImageView image = confirm.findViewById(R.id.image_employee);
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void noPhotoTellsTheServerItIsCancelled() throws Exception {
        // RESULT_CANCELED with null data gives a null photo, which sends CameraActivity down the
        // cancel branch.
        CameraActivity camera = takePhoto(Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        // The cancel request goes out on a background thread, so the log is polled before the
        // final assertion, which prints the whole log if it fails.
        for (int i = 0; i < 200 && !log.toString().contains("cancel token=tok42"); i++) {
            Thread.sleep(25);
        }
        assertTrue(log.toString(), log.toString().contains("cancel token=tok42"));
    }

    @Test
    public void confirmUploadsThePhotoUnchanged() throws Exception {
        File photo = folder.newFile("E042.jpg");
        // 3000 seeded random bytes, not a valid JPEG. Matching the saved copy therefore shows the
        // bytes pass through with no decoding or re-encoding.
        byte[] bytes = new byte[3000];
        new java.util.Random(7).nextBytes(bytes);
        Files.write(photo.toPath(), bytes);

        assertEquals(1, uploadOutcome(photo.getAbsolutePath()));
        // The stub saves under the base name of the multipart filename, so the file arrives as
        // E042.jpg.
        assertArrayEquals(bytes, Files.readAllBytes(new File(uploads, "E042.jpg").toPath()));
        assertTrue(log.toString(), log.toString().contains("token=tok42"));
    }

    @Test
    public void nothingSentReportsFailure() throws Exception {
        // Three cases, each expected to report 0: a file that does not exist, which must leave the
        // uploads folder empty; a path the stub answers with 404; and a stopped server.
        assertEquals(0, uploadOutcome(new File(folder.getRoot(), "missing.jpg").getAbsolutePath()));
        assertEquals(0, uploads.list().length);

        File photo = folder.newFile("E042.jpg");
        // The stub serves only /upload, so /wrong gets a 404. confirm() reads the field again, so
        // the changed target takes effect.
        target = target.replace("/upload?", "/wrong?");
        assertEquals(0, uploadOutcome(photo.getAbsolutePath()));

        server.stop(0);
        assertEquals(0, uploadOutcome(photo.getAbsolutePath()));
    }

    @Test
    public void cancelRetakesWithTheSameTarget() {
        // A null file path is enough, since only the cancel button is pressed.
        ConfirmActivity activity = confirm(null);
        activity.findViewById(R.id.btnCancel).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(target, next.getStringExtra("target"));
    }
}
