/*
 * Plays the bundled flash_reward video in a loop while lighting the camera flash as a torch.
 * onCreate reads the last "playing_video" value from "my_prefs" into currentFlag, writes 2, and
 * takes the "video" extra as flag. An intent carrying stop=true stops playback, turns the torch
 * off and releases the camera if one is held, and sends the app to MainActivity in a fresh task
 * with stop_call=true. Otherwise it opens the camera and turns the torch on, then sets a
 * completion listener that restarts the video. The camera is released in onStop and onDestroy, and
 * onResume starts playback from the beginning.
 */
package com.melsaria.tmbawards;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.VideoView;


public class VideoTwoActivity extends AppCompatActivity {
    VideoView videoView;
    int flag;
    String videoPath;
    MediaPlayer mediaPlayer;
    Intent intent;

    private static final String MY_PREFS = "my_prefs";


    boolean isPlaying=false;
    int stopPosition=0;
    boolean stopVideo=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        videoView = findViewById(R.id.videoView);

        currentFlag = getSharedPreferences(MY_PREFS, MODE_PRIVATE).getInt("playing_video", 0);
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS, MODE_PRIVATE).edit();
        // Writing 2 lets the other video screen tell which video was stored last.
        editor.putInt("playing_video", 2);
        editor.commit();

        intent= getIntent();
        if(intent!=null){
            flag=intent.getIntExtra("video",1);

            if (videoView.isPlaying()) {
                videoView.pause();
            }

            if(currentFlag==0){

                currentFlag = flag;
            }

        }

        if(currentFlag!=flag){
            videoView.stopPlayback();
        }


        if(intent!=null){
            stopVideo=intent.getBooleanExtra("stop",false);

            if(stopVideo==true){
                videoView.stopPlayback();

                if(camera!=null){
                    // The flash is set to off before stopPreview and release.
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.stopPreview();
                    camera.release();
                }
                Intent intent = new Intent(VideoTwoActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("stop", false);
                intent.putExtra("stop_call", true);
                startActivity(intent);
                // Returning here skips the torch setup and the completion listener, so a stop
                // request never turns the light on.
                return;
            }
        }


        // Turn on the flashlight while the video plays
        if (!getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Log.d("err", "Device has no camera!");

        } else
        {
            // Camera.open() opens the first back-facing camera. It throws a RuntimeException if
            // another app holds it; the video then plays without the torch.
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
                // Set only after the torch parameters were applied without an exception.
                isLightOn = true;
            } catch (RuntimeException e) {
                Log.d("err", "Camera is in use!");
            }

        }

        if(videoView!=null) {
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    stopPosition = 0;
                    isPlaying = false;
                    // Reloading the resource after each completion makes the video loop while the
                    // torch stays on.
                    playVideo(flag);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(videoView!=null) {
            if (videoView.isPlaying()) {

                videoView.pause();
            }

        }
        if(camera!=null)
            camera.release();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Releasing on stop frees the camera for other apps as soon as this screen is no longer
        // visible.
        if(camera!=null)
            camera.release();
    }

    private void playVideo(int flag) {

        videoPath ="android.resource://com.melsaria.tmbawards/" + R.raw.flash_reward;
        Uri uri =Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        videoView.start();
        isPlaying=true;
    }

    int currentFlag=0;
    /**
     * Opened in onCreate and used again by the stop path and the release calls in onStop and
     * onDestroy.
     */
    private Camera camera;
    private boolean isLightOn = false;

    /**
     * Kept from the open step so the flash mode can be changed later without asking the camera
     * again.
     */
    Camera.Parameters  parameters;
    @Override
    protected void onResume() {
        super.onResume();
        if(videoView.isPlaying())
            videoView.pause();

        if(currentFlag!= flag){
            videoView.pause();
            currentFlag=flag;

        }

        // Every resume reloads the URI and starts the video from the beginning.
        playVideo(flag);

    }

}
