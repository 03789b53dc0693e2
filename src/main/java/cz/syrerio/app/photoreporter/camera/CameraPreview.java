package cz.syrerio.app.photoreporter.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

import timber.log.Timber;

/**
 * Shows the camera preview on a SurfaceView. The preview starts once the surface exists and is
 * turned to match the display rotation. A null camera leaves the surface empty.
 */
public class CameraPreview implements SurfaceHolder.Callback
{
    private final Context mContext;
    private final Camera mCamera;

    public CameraPreview(Context context, Camera camera, SurfaceView surfaceView)
    {
        mContext = context;
        mCamera = camera;
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        if (holder.getSurface() == null || mCamera == null)
            return;
        try
        {
            mCamera.stopPreview();
        }
        catch (Exception e)
        {
            Timber.d(e);
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

    private void startPreview(SurfaceHolder holder)
    {
        if (mCamera == null)
            return;
        try
        {
            mCamera.setDisplayOrientation(getDisplayOrientation());
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        }
        catch (IOException | RuntimeException e)
        {
            Timber.d(e);
        }
    }

    /**
     * Degrees the back camera's image must turn to stand upright on the current display.
     */
    private int getDisplayOrientation()
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        int degrees = 0;
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null)
        {
            switch (windowManager.getDefaultDisplay().getRotation())
            {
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
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
