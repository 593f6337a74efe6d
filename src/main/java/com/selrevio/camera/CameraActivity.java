/*
 * Shows a camera preview on a SurfaceView and saves each shot as a JPEG, then hands it to
 * ViewPictureActivity. The camera is opened in onResume and released in onPause, so it is held
 * only while the screen is in front. The preview starts from whichever comes later, onResume or
 * surfaceCreated. The shot is saved under ulepai/ with the time in milliseconds as its name, and
 * the groupName extra passes through from the starting intent.
 */
package com.selrevio.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.selrevio.app.R;
import com.selrevio.app.UleAppBaseActivity;
import com.selrevio.app.ViewPictureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shoots a card: a camera preview and a shutter. The shot goes into the ulepai/ folder, then
 * ViewPictureActivity opens with it and the camera closes.
 */
public class CameraActivity extends UleAppBaseActivity implements SurfaceHolder.Callback,
        View.OnClickListener, Camera.PictureCallback {

    /**
     * This is null while the screen is paused.
     */
    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        holder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.camera_shutter).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        // If the surface is not ready yet, surfaceCreated repeats this once it is.
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.release();
        // Nulled so that a surfaceCreated after a pause does not use the released camera.
        camera = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // A failed preview is only logged, and the screen stays open.
            Log.e("CameraActivity", "no preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /** The shutter. */
    @Override
    public void onClick(View view) {
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera shotCamera) {
        // Uses external storage when it is mounted, otherwise the app's private files folder.
        File dir = new File(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory() : getFilesDir(), "ulepai");
        dir.mkdirs();
        // Millisecond names keep successive shots apart.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            Log.e("CameraActivity", "the shot can't be saved", e);
            // On a failed write the screen stays and nothing else opens.
            return;
        }
        Intent intent = new Intent(this, ViewPictureActivity.class);
        intent.setData(Uri.fromFile(file));
        intent.putExtra("groupName", getIntent().getStringExtra("groupName"));
        startActivity(intent);
        // Closing releases the camera through onPause and keeps this screen out of the back stack.
        finish();
    }
}
