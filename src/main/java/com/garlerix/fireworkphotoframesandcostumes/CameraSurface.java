package com.garlerix.fireworkphotoframesandcostumes;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The live camera preview. It shows the preview of its camera on its holder and tells the listener
 * the preview size whenever it gets a camera or its surface changes, command 0 once it has a
 * camera and command 1 with a message when the camera fails.
 */
public class CameraSurface extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Calls into this come from the surface callbacks and from setCamera and attachCamera.
	 */
	public interface Listener
	{
		void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

		void onPreviewSizeChanged(Camera.Size size, int cameraId, int cameraOrientation);

		void onCommand(int commandId, String commandMessage);
	}

	/**
	 * Null until a camera is handed in; surfaceChanged and surfaceDestroyed skip all camera work
	 * while it is null.
	 */
	Camera camera;
	private int cameraId;
	private final Listener listener;
	private boolean surfaceReady = false;

	public CameraSurface(Context context, Listener listener)
	{
		super(context);
		this.listener = listener;
		getHolder().addCallback(this);
	}

	/**
	 * Takes the back camera, as CameraPreview opens it on resume; null lets go of the camera.
	 */
	public void setCamera(Camera camera)
	{
		this.camera = camera;
		if (camera == null)
			return;

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// The loop does not break, so with several back cameras the last one wins; with none,
		// cameraId keeps its previous value.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++)
		{
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
			{
				cameraId = i;
			}
		}
		showPreview();
		// Command 0 follows only a camera handed in here, not one from attachCamera.
		listener.onCommand(0, null);
	}

	/**
	 * Takes the next camera, as CameraPreview switches to it.
	 */
	public void attachCamera(Camera camera)
	{
		this.camera = camera;
		// Steps to the next camera id and wraps: with two cameras, 0 becomes 1 and 1 becomes 0.
		cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
		showPreview();
	}

	private void showPreview()
	{
		try
		{
			// Before surfaceCreated there is no surface to draw on; surfaceChanged attaches it
			// later.
			if (surfaceReady)
			{
				camera.setPreviewDisplay(getHolder());
			}
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, cameraInfo);
			listener.onPreviewSizeChanged(camera.getParameters().getPreviewSize(), cameraId,
					cameraInfo.orientation);
		}
		catch (IOException e)
		{
			listener.onCommand(1, "Camera preview failed: " + e.getMessage());
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		surfaceReady = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		listener.surfaceChanged(holder, format, width, height);
		if (camera == null)
			return;

		// The preview is stopped while the display is re-attached and the size re-reported, then
		// restarted.
		camera.stopPreview();
		showPreview();
		camera.startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Cleared so a later showPreview will not attach a surface that is gone; the camera is
		// only stopped here, not released.
		surfaceReady = false;
		if (camera != null)
		{
			camera.stopPreview();
		}
	}
}
