/*
 * Plays the bundled award video in a loop. onCreate reads the last "playing_video" value from
 * "my_prefs" into currentFlag, writes 1 in its place, and takes the "video" extra (default 1) as
 * flag. An intent carrying stop=true sends the app back to MainActivity in a fresh task with
 * stop_call=true. Playback starts in onResume, and the completion listener starts it again from
 * the beginning.
 */
package com.melsaria.tmbawards;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;


public class VideoActivity extends AppCompatActivity {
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

        // The old value is read before 1 is written, so currentFlag holds what the previous video
        // screen stored, or 0 on first run.
        currentFlag = getSharedPreferences(MY_PREFS, MODE_PRIVATE).getInt("playing_video", 0);
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS, MODE_PRIVATE).edit();
        editor.putInt("playing_video", 1);
        editor.commit();

       intent= getIntent();
        if(intent!=null){
            flag=intent.getIntExtra("video",1);

            if (videoView.isPlaying()) {
                videoView.pause();
            }

            // 0 means no earlier value was stored, so the intent's flag is adopted.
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
                videoView.pause();
                Intent intent = new Intent(VideoActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes the existing activities, leaving MainActivity
                // alone in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("stop", false);
                intent.putExtra("stop_call", true);
                startActivity(intent);
            }
        }


        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Each finished playback resets state and reloads the video, so it repeats with no
                // end.
                stopPosition=0;isPlaying=false;
                playVideo(flag);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(videoView!=null) {
            if (videoView.isPlaying()) {

                videoView.pause();
            }

        }
    }

    private void playVideo(int flag) {

        videoPath ="android.resource://com.melsaria.tmbawards/" + R.raw.award_video;
        Uri uri =Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        videoView.start();
        isPlaying=true;
    }

    int currentFlag=0;

    @Override
    protected void onResume() {
        super.onResume();
        if(videoView.isPlaying())
            videoView.pause();

        if(currentFlag!= flag){
            videoView.pause();
            currentFlag=flag;

        }

        // Every resume, including the first after onCreate, sets the URI again and starts at the
        // beginning.
        playVideo(flag);

    }
}
