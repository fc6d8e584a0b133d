/*
 * Runs a front-facing camera preview on the activity's SurfaceView through the
 * android.hardware.Camera API and takes still pictures from it. startCamera registers this object
 * as the surface callback and calls surfaceCreated at once. That opens the first front camera,
 * sets the rotation for captured JPEGs and starts the preview. surfaceChanged restarts the
 * preview, and surfaceDestroyed releases the camera and clears it. stopCamera only pauses the
 * preview and restores a background, so the camera stays held until the surface is destroyed.
 */
package com.belmevex.workhour.activities.alcohol;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belmevex.workhour.R;

import java.io.IOException;

public class CameraManager implements SurfaceHolder.Callback {

    private AlcoholActivity activity = null;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder;
    private Camera camera = null;

    /**
     * Set by startCamera and cleared by stopCamera or surfaceDestroyed; CameraStatus reports it.
     */
    private boolean cameraIsOpen = false;
    private int Width = 0;
    private int Height = 0;

    public CameraManager(AlcoholActivity activity, int width, int height) {
        this.activity = activity;
        Width = width;
        Height = height;
    }

    public boolean CameraStatus() {
        return cameraIsOpen;
    }

    public void startCamera() {
        surfaceView = activity.getSurfaceView();
        // The background is cleared so the preview shows through; stopCamera puts the dialog
        // background back.
        surfaceView.setBackground(null);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Called directly so the camera opens now, without waiting for the holder's callback.
        surfaceCreated(surfaceHolder);

        cameraIsOpen = true;
    }

    public void stopCamera() {
        // Only the preview stops; the camera is not released, so refreshCamera can start it again.
        if (camera != null)
            camera.stopPreview();
        surfaceView.setBackgroundResource(R.drawable.dialog_bg);
        cameraIsOpen = false;
    }

    /**
     * Stops the preview, reapplies the display orientation, rebinds the holder and restarts. Every
     * exception is ignored, including stopPreview failing when no preview runs, so on error the
     * call simply does nothing.
     */
    public void refreshCamera() {

        if (surfaceHolder.getSurface() == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }
        try {
            changeOrientation();
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

        } catch (Exception e) {
        }
    }

    public void changeOrientation() {

        // No camera is open (not yet, or none could be opened), so there is nothing to turn.
        if (camera == null)
            return;
        // The preview turns 90 degrees in portrait and stays unturned in landscape; this affects
        // only the on-screen preview, not saved pictures.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            camera.setDisplayOrientation(0);
        } else {
            camera.setDisplayOrientation(90);
        }
    }

    /**
     * Returns the index of the first camera facing front, or -1 when there is none.
     */
    public int getFrontCameraId() {

        int mCameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCameraId = i;
                break;
            }
        }
        return mCameraId;
    }

    /**
     * Does nothing when no camera is open; the callback is passed as the JPEG callback, so it
     * receives the encoded picture.
     */
    public void captureImage(Camera.PictureCallback pictureCallback) throws IOException {
        if (camera != null)
            camera.takePicture(null, null, pictureCallback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        int frontCamera = getFrontCameraId();
        int rotateDegree = 0;
        // Without a front camera, or when it cannot be opened, nothing is set up and camera stays
        // as it was (null unless already open).
        if (frontCamera >= 0) {
            try {
                camera = Camera.open(frontCamera);
            } catch (RuntimeException e) {
                System.err.println(e);
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            rotateDegree = getRotationAngle(activity, frontCamera);
            // setRotation sets the orientation of captured pictures, separately from the preview
            // orientation that changeOrientation sets.
            parameters.setRotation(rotateDegree);
            try {
                camera.setParameters(parameters);

            } catch (RuntimeException e) {
                // A failed setParameters is only logged; the preview is still started with the
                // camera's current settings.
                e.printStackTrace();
            }
            try {
                changeOrientation();
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        refreshCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            camera.stopPreview();
            // The camera is released so it can be opened again, and the field is cleared so the
            // later null checks skip it.
            camera.release();
        }
        camera = null;
        cameraIsOpen = false;
    }

    /**
     * Works out the rotation a captured picture needs for the current display rotation. For a
     * front camera the sum is mirrored: with a sensor orientation of 270 and display rotation 0,
     * (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90. For a back camera with orientation 90 at
     * display rotation 90, (90 - 90 + 360) % 360 = 0.
     */
    public static int getRotationAngle(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;


        // ROTATION_0 matches no case, so degrees stays 0.
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }
}
