/*
 * Collects an employee number and name, starts the system camera, and handles its result in one of
 * two ways. A returned thumbnail is saved as a JPEG in the app's private files folder. Its path,
 * the entered fields and the upload target from the launching intent then go to ConfirmActivity. A
 * missing photo makes a background cancel call through ConfirmActivity's uploader with the stored
 * token, and the screen closes.
 */
package com.melsaria.tmbawards;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;


/**
 * Takes the employee number and name, then the photo from the camera app, and hands them to
 * ConfirmActivity with the upload target. A photo that is not taken is reported to the server as
 * cancelled.
 */
public class CameraActivity extends AppCompatActivity {

    static final int REQUEST_IMAGE_CAPTURE = 1;

    EditText edtEmployeeNumber, edtEmployeeName;
    String strURLUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        edtEmployeeNumber = findViewById(R.id.edt_employee_number);
        edtEmployeeName = findViewById(R.id.edt_employee_name);
        // The upload address arrives in the "target" extra and is passed on unchanged, either to
        // the cancel call or to the Confirm screen.
        strURLUpload = getIntent().getStringExtra("target");

        findViewById(R.id.btnCapture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the capture started by the button is handled here.
        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }
        // Without an output file, the camera app returns a small thumbnail bitmap under the "data"
        // extra. A cancelled capture, a null intent or missing extras all give null and take the
        // cancel path.
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (photo == null) {
            final String token = getSharedPreferences(ConfirmActivity.prefsName, ConfirmActivity.prefsMode)
                    .getString("TOKEN", "");
            // Android refuses network I/O on the main thread, so the cancel call runs on its own
            // thread while the screen finishes at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ConfirmActivity.uploadFiletoServer(null, strURLUpload, "", token, true);
                }
            }).start();
            finish();
            return;
        }

        String employeeNumber = edtEmployeeNumber.getText().toString();
        // The upload's file name carries this path, so the server can tell whose photo it is.
        File file = new File(getFilesDir(), employeeNumber + ".jpg");
        // Saving under the employee number overwrites any earlier photo with the same number.
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return;
        }

        Intent intent = new Intent(CameraActivity.this, ConfirmActivity.class);
        intent.putExtra("target", strURLUpload);
        intent.putExtra("filePath", file.getAbsolutePath());
        intent.putExtra("employeeName", edtEmployeeName.getText().toString());
        intent.putExtra("employeeNumber", employeeNumber);
        startActivity(intent);
    }
}
