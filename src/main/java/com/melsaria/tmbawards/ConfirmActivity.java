/*
 * Shows the captured photo with the employee name and number from the starting intent, and lets
 * the user confirm or cancel. Confirm runs UploadAsync, which sends the photo to the target URL on
 * a background thread through uploadFiletoServer and then opens MainActivity with a success flag.
 * Cancel reopens CameraActivity with the same target URL so another photo can be taken. The inner
 * task reads the fields onCreate fills (photo path, target URL, token), so the upload relies on
 * onCreate having run first.
 */
package com.melsaria.tmbawards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ConfirmActivity extends AppCompatActivity {

    ImageView ImageViewHolder;
    ImageButton buttonCancel;
    ImageButton buttonConfirm;
    TextView txtEmployeeNumber, txtEmployeeName;
    String mCurrentPhotoPath=null;
    String strURLUpload=null;
    String token;
    Intent currentIntent;
    /**
     * The token lives in the private preference file named "TOKEN", under a key that is also
     * "TOKEN".
     */
    static int prefsMode=MODE_PRIVATE;
    static String prefsName="TOKEN";
    SharedPreferences sharedPrefs;
    AlertDialog.Builder dDialog;
    SharedPreferences.Editor editor;
    String employeeName, employeeNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixing portrait means rotating the device does not recreate the activity and rerun
        // onCreate while the upload dialog is up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_data);
        ImageViewHolder = findViewById(R.id.image_employee);
        buttonCancel = findViewById(R.id.btnCancel);
        buttonConfirm=findViewById(R.id.btnConfirm);
        txtEmployeeName = findViewById(R.id.txt_employee_name);
        txtEmployeeNumber = findViewById(R.id.txt_employee_number);

        dDialog = new AlertDialog.Builder(this);
        sharedPrefs = getSharedPreferences(prefsName,prefsMode);
        // Falls back to an empty string when no token was saved, so the upload then goes out with
        // "&token=" and nothing after it.
        token = sharedPrefs.getString("TOKEN", "");

        currentIntent = getIntent();
        if (currentIntent != null) {
            strURLUpload = currentIntent.getStringExtra("target");
            mCurrentPhotoPath = currentIntent.getStringExtra("filePath");
            employeeName = currentIntent.getStringExtra("employeeName");
            employeeNumber = currentIntent.getStringExtra("employeeNumber");

            txtEmployeeNumber.setText(employeeNumber);
            txtEmployeeName.setText(employeeName);

        }

        // The photo is decoded only when a path was passed; decodeFile returns null for an
        // unreadable file, which leaves the image view empty.
        if(mCurrentPhotoPath!=null){
            Bitmap photo = BitmapFactory.decodeFile(mCurrentPhotoPath);

            ImageViewHolder.setImageBitmap(photo);
        }

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An AsyncTask can execute only once, so each click builds a new task.
                UploadAsync uploadTask = new UploadAsync(ConfirmActivity.this);
                uploadTask.execute();
            }
        });


        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel starts the camera screen rather than finishing this one, and passes the
                // target on so the next capture uploads to the same URL.
                Intent intent = new Intent(ConfirmActivity.this, CameraActivity.class);
                intent.putExtra("target", strURLUpload);
                startActivity(intent);
            }
        });
    }

    /**
     * Without isCancel, sends the file as a multipart POST to strTarget with the token appended.
     * With isCancel, sends a GET with cancel=true and no file. Returns false if the file is
     * missing, the server does not answer 200 or anything throws.
     */
    public static boolean uploadFiletoServer(String sourceUrl, String strTarget, String status, String token, Boolean isCancel){

            // Parameters are joined with '&', so strTarget must already hold a query string: a
            // target ending in "?id=5" becomes "?id=5&token=abc&cancel=true".
            if(isCancel) {
                try {
                    strTarget = strTarget + "&token=" + token + "&cancel=true";
                    URL url = new URL(strTarget);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);

                    String boundary = "*****";


                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);


                    // getResponseCode sends the request; the body is read to the end, but only an
                    // HTTP 200 status decides the true result.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //Get Response
                        InputStream inputStream = conn.getInputStream();
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        int intData = -1;

                        while ((intData = inputStream.read()) != -1) {
                            outputStream.write(intData);

                        }
                        byte[] res = outputStream.toByteArray();
                        outputStream.close();

                        String response = new String(res);

                            return true;


                    }

                    return false;

                } catch (Exception e) {

                }

                return false;
            } else {
                FileInputStream fileInputStream = null;
                try {
                    File sourceFile = new File(sourceUrl);

                    // A missing source file returns false before any connection is opened.
                    if (!sourceFile.exists()) {
                        return false;
                    }

                    fileInputStream = new FileInputStream(new File(sourceUrl));

                    status = URLEncoder.encode(status, "utf-8");

                    strTarget = strTarget + "&token=" + token;

                    URL url = new URL(strTarget);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);

                    String attachmentName = "filUpload";

                    String crlf = "\r\n";
                    String twoHyphens = "--";
                    String boundary = "*****";


                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);


                    // The body is the opening boundary line, a part header naming field
                    // "filUpload" with the full path as filename, a blank line, the raw file
                    // bytes, then CRLF and the closing boundary ending in "--"; the boundary must
                    // match the one in Content-Type.
                    DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());

                    outputStream.writeBytes(twoHyphens + boundary + crlf);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName
                            + "\";filename=\"" + sourceUrl + "\"" + crlf);

                    outputStream.writeBytes(crlf);

                    // Copy the file into the request body in chunks of at most 1 MB
                    int bytesAvailable = fileInputStream.available();
                    int maxBufferSize = 1024 * 1024;
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);

                    byte[] buffer = new byte[bufferSize];

                    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    while (bytesRead > 0) {
                        outputStream.write(buffer, 0, bufferSize);

                        // The loop ends when nothing is left: for a 300 KB file, the first pass
                        // reads 307,200 bytes, then available() gives 0, so the next read asks for
                        // 0 bytes, returns 0 and stops the loop.
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }


                    outputStream.writeBytes(crlf);
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

                    // Reading the status code completes the request; only 200 counts as uploaded,
                    // and the response text is read but does not change the result.
                    boolean uploaded = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                    if (uploaded) {
                        //Get Response
                        InputStream inputStream = conn.getInputStream();
                        ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();
                        int intData = -1;

                        while ((intData = inputStream.read()) != -1) {
                            outputStream2.write(intData);

                        }
                        byte[] res = outputStream2.toByteArray();
                        outputStream2.close();
                        inputStream.close();

                        String response = new String(res);

                    }

                    fileInputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    conn.disconnect();

                    return uploaded;

                } catch (Exception e) {
                    // Any exception, such as a malformed URL or an I/O failure, closes the file
                    // stream here and falls through to return false.
                    if (fileInputStream != null) {
                        try { fileInputStream.close(); } catch (Exception ignored) { }
                    }
                }

                return false;
            }

    }



    /**
     * A non-static inner class, so it reads the activity's photo path, target URL and token
     * directly and can start MainActivity from onPostExecute.
     */
    public class UploadAsync extends AsyncTask<String, Void, Void> {

        private ProgressDialog mProgressDialog;
        /**
         * Stays false unless the file exists and the server answers 200; onPostExecute turns it
         * into the success extra.
         */
        private boolean sent = false;

        public UploadAsync(ConfirmActivity activity) {
            // The dialog is built in the constructor so onPreExecute can show it at once; it
            // cannot be cancelled, which keeps the user on this screen until the upload ends.
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage("กรุณารอสักครู่.....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(String... params) {

            File file = new File(mCurrentPhotoPath);
            // The isFile check skips the upload when the path names nothing or a directory,
            // leaving sent false.
            if (file.isFile()) {
                // An empty status and isCancel false always select the multipart POST branch.
                sent = uploadFiletoServer(file.getAbsolutePath(),strURLUpload,"",token,false);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            // MainActivity receives success=1 when the photo was sent, 0 when it was not.
            Intent intent = new Intent(ConfirmActivity.this, MainActivity.class);
            intent.putExtra("success", sent ? 1 : 0);
            startActivity(intent);

        }

    }
}
