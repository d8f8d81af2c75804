package com.melsaria.tmbawards;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;


/**
 * The launcher. Opens the award video, the flash reward and the employee photo screen, and says
 * how the last upload went when opened with "success" (1 sent, 0 not sent).
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The torch and the camera need the CAMERA permission at run time.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);

        if (getIntent().hasExtra("success")) {
            Toast.makeText(this, getIntent().getIntExtra("success", 0) == 1 ? "ส่งรูปเรียบร้อย" : "ส่งรูปไม่สำเร็จ",
                    Toast.LENGTH_LONG).show();
        }

        findViewById(R.id.btnVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                intent.putExtra("video", 1);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnFlash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, VideoTwoActivity.class);
                intent.putExtra("video", 2);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                intent.putExtra("target", getString(R.string.upload_url));
                startActivity(intent);
            }
        });
    }
}
