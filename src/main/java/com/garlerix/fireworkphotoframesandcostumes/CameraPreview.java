/*
 * Shows a full-screen camera preview with a suit image layer and a second costume layer on top,
 * and saves photos with the suit image drawn over them. onCreate stacks the camera surface, suit
 * layer, short layer and control panel, finds the back camera and loads the first suit image from
 * an archive in the external cache. onResume opens the back camera and onPause releases it. When
 * the surface reports the camera is ready, setupControls wires the buttons. The shutter runs
 * takePhoto, then an optional autofocus, then saveCapturedPicture, which writes a JPEG, opens
 * PicPreview with its path and finishes this activity.
 */
package com.garlerix.fireworkphotoframesandcostumes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

public class CameraPreview extends Activity
{
	/**
	 * Camera opened by this activity in onResume or switchCamera; the rest of the code mostly
	 * reaches the camera through cameraView.camera.
	 */
	Camera camera;

	int cameraCount; // number of physically available cameras on the device
	int activeCameraId; // currently active camera ID
	int backCameraId; // back camera ID

	/**
	 * Filled by the surface listener's onPreviewSizeChanged and only read by saveCapturedPicture,
	 * which logs a warning when the decoded picture size differs from it.
	 */
	Camera.Size previewSize  = null;

	private CameraSurface cameraView;
	/**
	 * Cleared when a touch focus starts and set again when touchFocusCallback reports the focus as
	 * finished.
	 */
	private boolean autoFocusDone;

	Camera.ShutterCallback shutterCallback;
	Camera.PictureCallback emptyPictureCallback;
	Camera.PictureCallback savePictureCallback;

	/**
	 * Supported mode lists read from the camera parameters; flash and white balance are refreshed
	 * in setupControls and switchCamera, while meter, effect and iso are filled at most once
	 * because they are only parsed while still null.
	 */
	private List<String> flashModes = null;
	private List<String> focusModes = null;
	private List<String> meterModes = null;
	private List<String> whiteBalanceModes = null;
	private List<String> effectModes = null;
	private List<String> isoModes = null;

	/**
	 * Positions in whiteBalanceModes and flashModes advanced by the matching buttons; each is
	 * wrapped back to 0 once it reaches the list size.
	 */
	private int whiteBalanceIndex = 0;
	private int flashModeIndex = 0;

	Camera.AutoFocusCallback autoFocusCaptureCallback;
	Camera.AutoFocusCallback touchFocusCallback;

	private boolean touchFocusEnabled = false;
	/**
	 * Guards against starting a second autoFocus while one is running; it is set on touch down and
	 * cleared in touchFocusCallback.
	 */
	private boolean focusing = false;
	/**
	 * Message for managed dialog 2; it is written before showDialog(2) and copied into the dialog
	 * by both onCreateDialog and onPrepareDialog.
	 */
	public String dialogMessage;
	/**
	 * True when the active camera faces the front, so saveCapturedPicture flips the captured image
	 * horizontally.
	 */
	private boolean frontFacing = false;

	private LayoutInflater inflater = null;
	private ImageButton whiteBalanceButton = null, flashButton = null,
			switchCameraButton = null, shutterButton = null;

	private ImageView suitImage = null;
	private ImageButton suitLeftButton = null, suitRightButton = null;

	private ImageView shortImage = null;
	private ImageButton shortLeftButton = null, shortRightButton = null;

	private ImageButton toggleFrameButton = null;
	private ImageButton mirrorFrameButton = null;

	private boolean frameVisible = false;
	/**
	 * Mirrors the suit layer on screen and, in saveCapturedPicture, flips the overlay drawn into
	 * the saved picture.
	 */
	private boolean frameMirrored = false;

	/**
	 * Decoded suit image shown in suitImage and drawn over the saved photo; loadOverlay replaces
	 * it, and onDestroy and saveCapturedPicture recycle it.
	 */
	private Bitmap overlayBitmap = null;
	
	AdController adManager = null;

	/**
	 * Entry names looked up in the cache archive by extractFrame; suitIndex picks one and wraps
	 * over these 20 names.
	 */
	private final String[] suitFrameNames = {
			"s1.png","s2.png","s3.png","s4.png",
			"s5.png","s6.png","s7.png","s8.png",
			"s9.png","s10.png","s11.png","s12.png",
			"s13.png","s14.png","s15.png","s16.png",
			"s17.png","s18.png","s19.png","s20.png"	};
	/**
	 * Drawable resources for the short layer, cycled by shortIndex with wrap-around over the three
	 * entries.
	 */
	private final int[] shortFrameIds = {
		R.drawable.short1, R.drawable.short2, R.drawable.short3
		};
	private int suitIndex = 0;
	private int shortIndex = 0;
	
	/**
	 * Counts suit changes; on the 31st change it resets to 0 and the rate dialog is offered.
	 */
	private int shotCount = 0;

	/**
	 * The callbacks are built here but only run after onCreate has set cameraView, so their use of
	 * cameraView.camera is reached only once a camera is attached.
	 */
	public CameraPreview()
	{
		shutterCallback = new Camera.ShutterCallback()
		{

			public void onShutter()
			{
			}
		};

		emptyPictureCallback = new Camera.PictureCallback()
		{

			public void onPictureTaken(byte[] data, Camera camera)
			{
			}
		};

		// Third callback passed to takePicture; it receives the JPEG bytes and hands them to
		// saveCapturedPicture.
		savePictureCallback = new Camera.PictureCallback()
		{

			public void onPictureTaken(byte[] data, Camera camera)
			{
				saveCapturedPicture(data, camera);
				
			}
		};

		autoFocusCaptureCallback = new Camera.AutoFocusCallback()
		{

			// Takes the picture whether or not focusing succeeded, so a failed focus still
			// produces a shot.
			public void onAutoFocus(boolean success, Camera camera)
			{
				try
				{
					cameraView.camera.takePicture(shutterCallback,
							emptyPictureCallback, savePictureCallback);
				}
				catch (RuntimeException e)
				{
					Toast.makeText(CameraPreview.this, e.getMessage(),
							Toast.LENGTH_SHORT).show();
					showCameraError();
				}
				catch (Exception e)
				{
					Toast.makeText(CameraPreview.this, e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		touchFocusCallback = new Camera.AutoFocusCallback()
		{

			public void onAutoFocus(boolean success, Camera camera)
			{
				focusing = false;
				autoFocusDone = true;
			}
		};

		View.OnTouchListener cameraTouchListener = new View.OnTouchListener()
		{
			// Touch down starts a focus only when touchFocusEnabled is set and no focus is already
			// running; the event is always reported as handled.
			public boolean onTouch(View view, MotionEvent e)
			{
				ImageView imgView = (ImageView) view;

				// focus on touch down
				if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
				{
					if (touchFocusEnabled == true)
					{
						if (focusing == false)
						{
							autoFocusDone = false;
							focusing = true;
							// The current parameters are written back unchanged before autoFocus
							// is started.
							Camera.Parameters params = cameraView.camera
									.getParameters();

							cameraView.camera.setParameters(params);
							cameraView.camera.autoFocus(touchFocusCallback);
						}
					}
				}

				return true;
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// create the camera surface
		cameraView = new CameraSurface(this, new CameraSurface.Listener()
		{
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height)
			{
			}

			public void onPreviewSizeChanged(Camera.Size size, int cameraId,
					int cameraOrientation)
			{
				previewSize = size;
			}

			// Command 0 signals that the surface has a camera and triggers setupControls; command
			// 1 carries an error text shown in managed dialog 2.
			public void onCommand(int commandId, String commandMessage)
			{
				switch (commandId)
				{
				case 0: // camera acquired
					setupControls();
					break;
				case 1: // error message, shown in a dialog
					dialogMessage = commandMessage;
					showDialog(2);
				}
			}
		});

		
		// The surface becomes the base content view; each addContentView below stacks another
		// full-size layer above it, so the control panel added last sits on top and receives
		// touches first.
		setContentView(cameraView);
		
		// suit image layer
		View suitLayerView = LayoutInflater.from(this).inflate( R.layout.suit_layer, null );
		addContentView( suitLayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// short image layer
		  View shortLayerView = LayoutInflater.from(this).inflate( R.layout.short_layer, null );
		  addContentView(shortLayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// control panel layer
		inflater = LayoutInflater.from(getBaseContext());
		View controlPanelOverlayView = inflater.inflate(
				R.layout.cam_control, null);
		addContentView(controlPanelOverlayView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

		// These lookups only succeed after the layouts above have been added to the window.
		whiteBalanceButton = (ImageButton) findViewById(R.id.wbButt);
		flashButton = (ImageButton) findViewById(R.id.flashButt);
		switchCameraButton = (ImageButton) findViewById(R.id.swtCamButt);
		shutterButton = (ImageButton) findViewById(R.id.shutterButt);
		suitImage = (ImageView)findViewById(R.id.suit_img);
		suitLeftButton = (ImageButton)findViewById(R.id.suitLeftButt);
		suitRightButton = (ImageButton)findViewById(R.id.suitRightButt);
		shortImage = (ImageView)findViewById(R.id.short_img);
		shortLeftButton = (ImageButton)findViewById(R.id.shortLeftButt);
		shortRightButton = (ImageButton)findViewById(R.id.shortRightButt);
		toggleFrameButton = (ImageButton)findViewById(R.id.toggleFrame);
		mirrorFrameButton = (ImageButton)findViewById(R.id.mirrorFrame);
		
		// get the number of available cameras
		cameraCount = Camera.getNumberOfCameras();

		// find the back camera
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// Keeps the last back-facing index found; if no camera faces back, backCameraId stays 0.
		for ( int i = 0; i < cameraCount; i++ )
		{
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK )
			{
				backCameraId = i;
			}
		}

		Prefs.init(this);
		Prefs.loadSettings(this);
		
		// Loads the first suit image before any camera is open, so the overlay is visible as soon
		// as the screen appears.
		extractFrame(suitFrameNames[suitIndex]);
		// initialize ad manager
		adManager = new AdController( this, findViewById( R.id.adcontent ) );
		adManager.initAds();
	}
	
  /**
   * Recycles the overlay bitmap to free its pixel memory when the activity goes away, then shuts
   * down the ad controller.
   */
  protected void onDestroy()
	{
		super.onDestroy();
		// remove overlays
		if ( overlayBitmap != null && overlayBitmap.isRecycled() == false )
		{
			overlayBitmap.recycle();
		}
		overlayBitmap = null;
		
		if ( adManager != null )
		{
			adManager.destroy();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// release the camera if its instance still exists
		if (camera != null)
		{
			// The surface is detached before release so the view stops using the camera object it
			// was given.
			cameraView.setCamera(null);
			camera.release();
			camera = null;
		}
		
		// pause the ads
		if ( adManager != null )
		{
			adManager.onPause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		try
		{
			// Any camera still held is released before opening again; Camera.open throws if the
			// device is already in use, which leaves camera null and leads to the error dialog
			// below.
			releaseCamera();
			camera = Camera.open(backCameraId);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.app_name), "failed to open Camera");
			e.printStackTrace();
		}
		if (camera == null)
		{
			showCameraError();
		}
		else
		{
			// Every resume goes back to the back camera, so the front-facing flag is reset even if
			// the user had switched before pausing.
			activeCameraId = backCameraId;
			frontFacing = false;
			cameraView.setCamera( camera );
			camera.startPreview();
		}
		
		// resume ads
		if ( adManager != null )
		{
			adManager.onResume();
		}
	}

	@SuppressWarnings("deprecation")
	private boolean switchCamera()
	{
		try
		{
			// With one camera the dialog is shown and true is returned, so the caller does not
			// also show the camera error.
			if (cameraCount == 1)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("You got only 1 camera!").setNeutralButton(
						"Close", null);
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			}

			// The preview is stopped and the old camera released first, since a device camera
			// cannot be opened twice at once.
			if (camera != null)
			{
				camera.stopPreview();
				cameraView.setCamera(null);
				camera.release();
				camera = null;
			}

			// from the current camera, pick the next one
			camera = Camera.open((activeCameraId + 1) % cameraCount);
			activeCameraId = (activeCameraId + 1) % cameraCount;
			// attach the new camera to the view
			cameraView.attachCamera(camera);
			camera.startPreview();

			// check if the new camera is front or back facing
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(activeCameraId, cameraInfo);
			frontFacing = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);

			// update dependent controls
			Camera.Parameters parameters = cameraView.camera
					.getParameters();

			// gather flash related values
			flashModes = parameters.getSupportedFlashModes();

			// gather white balance setting
			whiteBalanceModes = parameters.getSupportedWhiteBalance();

			// The new camera may support different flash and white balance modes, so the lists and
			// button visibility are rebuilt from its parameters.
			if (flashModes == null)
			{
				flashButton.setVisibility(View.GONE);
			}
			else
			{
				if (flashModes.size() > 0)
				{
					applyFlashMode(parameters.getFlashMode());
					flashButton.setVisibility(View.VISIBLE);
				}
				else
				{
					flashButton.setVisibility(View.GONE);
				}
			}

			if (whiteBalanceModes == null)
			{
				whiteBalanceButton.setVisibility(View.GONE);
			}
			else
			{
				if (whiteBalanceModes.size() > 0)
				{
					applyWhiteBalance(parameters.getWhiteBalance());
					whiteBalanceButton.setVisibility(View.VISIBLE);
				}
				else
				{
					whiteBalanceButton.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while switching is reported as false, which makes the switch button's
			// listener show the camera error dialog.
			return false;
		}

		return true;
	}

	private void takePhoto()
	{
		if (cameraView == null)
			return;
		if (cameraView.camera == null)
			return;

		// Parameters may fail to load; in that case, or when no focus mode is reported, the
		// picture is taken at once without focusing.
		Camera.Parameters parameters = null;
		String fmode = null;

		try
		{
			parameters = cameraView.camera.getParameters();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (parameters != null)
		{
			fmode = parameters.getFocusMode();
		}

		if (parameters == null || fmode == null)
		{
			try
			{
				cameraView.camera.takePicture(shutterCallback,
						emptyPictureCallback, savePictureCallback);
			}
			catch (RuntimeException e)
			{
				Toast.makeText(CameraPreview.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
				showCameraError();
			}
			catch (Exception e)
			{
				Toast.makeText(CameraPreview.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			// focus first when in auto focus mode
			if (fmode.equals(Camera.Parameters.FOCUS_MODE_AUTO) == true)
			{
				cameraView.camera
						.autoFocus(autoFocusCaptureCallback);
			}
			else
			{
				try
				{
					cameraView.camera.takePicture(shutterCallback,
							emptyPictureCallback, savePictureCallback);
				}
				catch (RuntimeException e)
				{
					Toast.makeText(CameraPreview.this, e.getMessage(),
							Toast.LENGTH_SHORT).show();
					showCameraError();
				}
				catch (Exception e)
				{
					showCameraError();
					Toast.makeText(CameraPreview.this, e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The only button finishes the activity, so this dialog ends the camera screen.
	 */
	private void showCameraError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Camera has failed take a picture. Please restart the app and close all "
						+ "camera app to try again").setNeutralButton("Close",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Toast.makeText(CameraPreview.this, "Close camera",
								Toast.LENGTH_SHORT).show();

						CameraPreview.this.finish();
					}
				}).setTitle("Camera error!");

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Id 2 is the error dialog requested by the surface listener's command 1.
		if (id == 2)
		{
			return new AlertDialog.Builder(this).setTitle("Camera error!")
					.setMessage(dialogMessage).setNeutralButton("Close", null).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Managed dialogs are created once per id and reused, so the message is refreshed here
		// each time the dialog is shown again.
		if (id == 2)
		{
			((AlertDialog) dialog).setMessage(dialogMessage);
		}
	}

	/**
	 * Offers the rating dialog unless the user opted out. It records the first launch time in the
	 * editor when none is stored yet, then passes the editor, that time and the preference key
	 * names to RateDialog.
	 */
	private void showRateDialog()
	{
		SharedPreferences prefs = getSharedPreferences( getApplicationContext()
                .getPackageName(), Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		
		if ( prefs.getBoolean( "flag_dont_show", false ) == true )
		{
			return;
		}
		
		// A stored value of 0 means no first launch time has been recorded yet.
		long firstLaunchTime = prefs.getLong( "first_launch_time", 0 );
		if ( firstLaunchTime == 0 )
		{
			firstLaunchTime = System.currentTimeMillis();
			editor.putLong( "first_launch_time", firstLaunchTime );
		}
		

		RateDialog rateDialog = new RateDialog( this );
		rateDialog.setTexts("Rate Us!",
				"Thanks for using our app. Please rate this app to keep us making new free app!",
				"RATE NOW", "Later", "No");							
		String url = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
		rateDialog.setStoreUrl(url);
		rateDialog.setPrefKeys( getApplicationContext().getPackageName(), "flag_dont_show", "launch_count", "first_launch_time" );
		rateDialog.start( this, editor, getPackageName(), firstLaunchTime );
	}
	
	/**
	 * Sums the character codes, multiplies the sum by 16 through the shift and keeps the remainder
	 * modulo 10000; for "ab", 97 + 98 = 195, 195 << 4 = 3120, and 3120 % 10000 = 3120.
	 */
	private String checksumOf(String aString) 
	{
		char[] keychars = aString.toCharArray();
		int tmpKey = 0;
		for ( int i = 0; i < keychars.length; i++ )
		{
			tmpKey += keychars[i];
		}
		// shift the sum left by 4 bits and keep the last four digits
		tmpKey = ( tmpKey << 4 ) % 10000;
		return ( new Integer( tmpKey ) ).toString();
	}

	/**
	 * Detaches the camera from the surface, then releases it; safe to call when no camera is open
	 * because both steps are null-checked.
	 */
	private void releaseCamera()
	{
		if (cameraView != null )
		{
			cameraView.setCamera(null);
		}
		
		if ( camera != null )
		{
			camera.release();
			camera = null;
		}
	}

	/**
	 * Builds the saved photo from the camera's JPEG bytes: decodes them, fills a same-size canvas
	 * with a background colour, draws the photo (flipped for the front camera), draws the suit
	 * overlay stretched to the photo size, writes JPEG quality 80 and opens PicPreview. Only the
	 * suit overlay goes into the file, not the short layer.
	 */
	private boolean saveCapturedPicture(byte[] data, Camera camera)
	{
		Bitmap pictureBitmap = null, resultBitmap = null;
		FileOutputStream outputStream = null;
		try
		{
			Date date = new Date();
			// Date getters give years since 1900 and zero-based months, hence the + 1900 and + 1,
			// producing names of the form IMG_yyyyMMdd_HHmmss.jpg.
			String imageFileName = String.format(
					"IMG_%d%02d%02d_%02d%02d%02d.jpg", date.getYear() + 1900,
					date.getMonth() + 1, date.getDate(), date.getHours(),
					date.getMinutes(), date.getSeconds());
			File imageFile = null;

			// Saves under the user-chosen folder on external storage when Prefs selects a custom
			// target, otherwise under the public DCIM/Camera folder.
			if (Prefs.isSaveTarget(this) == true)
			{
				imageFile = new File(Environment.getExternalStorageDirectory(),
						Prefs.getSaveFilePath(this) + "/" + imageFileName);
			}
			else
			{
				String extDir = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getPath();
				extDir += "/Camera";
				imageFile = new File(extDir, imageFileName);
			}

			// check if the directory exists
			File parentDirectory = new File(imageFile.getParent());
			// The target folder may not exist on first use, so it is created along with any
			// missing parents.
			if (parentDirectory.exists() == false)
			{
				parentDirectory.mkdirs();
			}

			outputStream = new FileOutputStream(imageFile);

			// decode the raw data into bitmap
			BitmapFactory.Options options = new BitmapFactory.Options();

			pictureBitmap = BitmapFactory.decodeByteArray(data, 0,
					data.length, options);
			if (pictureBitmap.getHeight() != previewSize.height
					|| pictureBitmap.getWidth() != previewSize.width)
			{
				Log.w("SuitsCam",
						"picsize=" + options.outWidth + ":"
								+ options.outHeight + " previewSize="
								+ previewSize.width + ":"
								+ previewSize.height);
			}

			Matrix mtx = new Matrix();

			// if the image is from the front camera, flip it
			if (frontFacing == true)
			{
				mtx.setScale(-1, 1);
				mtx.postTranslate(pictureBitmap.getWidth(), 0);
			}

			// create result bitmap
			resultBitmap = Bitmap.createBitmap(options.outWidth,
					options.outHeight, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(resultBitmap);
			canvas.drawColor(0xffebc2bb);

			// draw the capture image
			canvas.drawBitmap(pictureBitmap, mtx, null);

			// draw the suit overlay scaled to the picture
			mtx.reset();

			// The captured bitmap's height feeds the vertical overlay scale and its width feeds
			// the horizontal one.
			int pictureHeight = pictureBitmap.getHeight();
			int pictureWidth = pictureBitmap.getWidth();

			// Stretches the overlay to exactly cover the photo; a 1600x1200 photo with an 800x600
			// overlay gives scales of 2 and 2.
			float scaleHeight = (float) pictureHeight / overlayBitmap.getHeight();
			float scaleWidth = (float) pictureWidth / overlayBitmap.getWidth();
			// For mirroring, the overlay is first shifted left by its width and then scaled by a
			// negative width factor; with width 800 and scale -2, x 0 becomes 1600 and x 800
			// becomes 0.
			if (frameMirrored == true)
			{
				scaleWidth *= -1;
				mtx.postTranslate(-overlayBitmap.getWidth(), 0);
			}
			mtx.postScale(scaleWidth, scaleHeight);

			canvas.drawBitmap(overlayBitmap, mtx, null);

			resultBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);

			// Closed here so the file is complete before PicPreview reads it; the finally block's
			// second close attempt catches any exception it throws.
			outputStream.close();

			// load the preview activity
			Intent previewIntent = new Intent(this, PicPreview.class);
			previewIntent.putExtra("img_path", imageFile.getAbsolutePath());
			
			// let the preview screen know that no ad has been shown
			if ( adManager != null && adManager.isAdShown() == false  )
			{
				previewIntent.putExtra( "NO_AD_SHOWN", true );
			}
			startActivity(previewIntent);
		}
		catch (Exception e)
		{
			Toast.makeText(this,
					"Error saving file: " + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (pictureBitmap != null && pictureBitmap.isRecycled() == false)
			{
				pictureBitmap.recycle();
			}
			pictureBitmap = null;

			if (resultBitmap != null && resultBitmap.isRecycled() == false)
			{
				resultBitmap.recycle();
			}
			resultBitmap = null;
			if ( overlayBitmap != null && overlayBitmap.isRecycled() == false )
			{
				overlayBitmap.recycle();
			}
			overlayBitmap = null;
			
			if ( adManager != null && adManager.isAdShown() == true )
			{
				adManager.setAdShown( false );
			}
			
			finish();
		}
		return true;
	}

	private void readParameters()
	{
		if (cameraView == null)
			return;
		if (cameraView.camera == null)
			return;

		// Only fetches the parameters; nothing is read from them or stored.
		Camera.Parameters camParams = cameraView.camera
				.getParameters();
	}

	/**
	 * Maps a flash mode name to the camera setting and the matching button icon. An unknown name
	 * only sets the auto icon and leaves the camera's flash mode as it was.
	 */
	private void applyFlashMode(String flashMode)
	{
		if (cameraView == null)
			return;
		if (cameraView.camera == null)
			return;

		Camera.Parameters parameters = cameraView.camera
				.getParameters();

		if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO))
		{
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			flashButton.setImageResource(R.drawable.flash_auto);
		}
		else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF))
		{
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			flashButton.setImageResource(R.drawable.flash_off);
		}
		else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON))
		{
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			flashButton.setImageResource(R.drawable.flash_on);
		}
		else if (flashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE))
		{
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
			flashButton.setImageResource(R.drawable.flash_redeye);
		}
		else if (flashMode
				.equals(Camera.Parameters.FLASH_MODE_TORCH))
		{
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			flashButton.setImageResource(R.drawable.flash_torch);
		}
		else
		{
			flashButton.setImageResource(R.drawable.flash_auto);
		}

		// A device that rejects the parameters makes setParameters throw; the error is logged and
		// the icon already changed stays as it is.
		try
		{
			cameraView.camera.setParameters(parameters);
		}
		catch (Exception e)
		{
			Log.e("error", e.getMessage());
			e.printStackTrace();
		}
	}

	// apply the white balance mode and update the button icon
	private void applyWhiteBalance(String whiteBalanceMode)
	{
		if (cameraView == null)
			return;
		if (cameraView.camera == null)
			return;

		Camera.Parameters parameters = cameraView.camera
				.getParameters();

		// Each known mode is applied and gets its own icon; twilight uses the wb_custom icon, and
		// an unknown name only resets the icon to wb_auto.
		if (whiteBalanceMode
				.equals(Camera.Parameters.WHITE_BALANCE_AUTO))
		{
			parameters
					.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			whiteBalanceButton.setImageResource(R.drawable.wb_auto);
		}
		else if (whiteBalanceMode
				.equals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT))
		{
			parameters
					.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
			whiteBalanceButton.setImageResource(R.drawable.wb_cloud);
		}
		else if (whiteBalanceMode
				.equals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT))
		{
			parameters
					.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
			whiteBalanceButton.setImageResource(R.drawable.wb_sun);
		}
		else if (whiteBalanceMode
				.equals(Camera.Parameters.WHITE_BALANCE_FLUORESCENT))
		{
			parameters
					.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
			whiteBalanceButton.setImageResource(R.drawable.wb_fluorescent);
		}
		else if (whiteBalanceMode
				.equals(Camera.Parameters.WHITE_BALANCE_INCANDESCENT))
		{
			parameters
					.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
			whiteBalanceButton.setImageResource(R.drawable.wb_tungsten);
		}
		else if (whiteBalanceMode
				.equals(Camera.Parameters.WHITE_BALANCE_SHADE))
		{
			parameters
					.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_SHADE);
			whiteBalanceButton.setImageResource(R.drawable.wb_shade);
		}
		else if (whiteBalanceMode
				.equals(Camera.Parameters.WHITE_BALANCE_TWILIGHT))
		{
			parameters
					.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_TWILIGHT);
			whiteBalanceButton.setImageResource(R.drawable.wb_custom);
		}
		else if (whiteBalanceMode
				.equals(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT))
		{
			parameters
					.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT);
			whiteBalanceButton.setImageResource(R.drawable.wb_warm_fluorescent);
		}
		else
		{
			whiteBalanceButton.setImageResource(R.drawable.wb_auto);
		}

		try
		{
			cameraView.camera.setParameters(parameters);
		}
		catch (Exception e)
		{
			Log.e("error", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * The previous overlay is recycled before decoding so two full-size overlays are not held at
	 * once; if decoding fails, overlayBitmap becomes null.
	 */
	private void loadOverlay( InputStream inStream )
	{
		if ( overlayBitmap != null && overlayBitmap.isRecycled() == false )
		{
			overlayBitmap.recycle();
		}
		
		// decode the overlay and show it
		overlayBitmap = BitmapFactory.decodeStream( inStream );
		suitImage.setImageBitmap( overlayBitmap );
		
	}
	
	// loads a suit frame from the archive in the external cache
	private void extractFrame( String fileName )
	{
		ZipFile zipFile;
		try 
		{
			// The suit images come from an archive named cache.db in the external cache folder,
			// opened with zip4j.
			zipFile = new ZipFile(getExternalCacheDir() + "/cache.db");
			String destinationPath = getExternalCacheDir().getAbsolutePath();
			// An encrypted archive is given a password made from MainActivity.archiveKeyPrefix
			// followed by checksumOf of the package name.
			if ( zipFile.isEncrypted() )
			{
				zipFile.setPassword( MainActivity.archiveKeyPrefix + checksumOf( this.getPackageName() ) );
			}
			// get file header of the file
			FileHeader fileHeader = zipFile.getFileHeader( fileName );
			
			if ( fileHeader != null )
			{
				File extractedFile = new File( destinationPath + System.getProperty( "file.separator" ) + fileHeader.getFileName() );
				if ( fileHeader.isDirectory() )
				{
					extractedFile.mkdirs();
				}
				else
				{
					File parentDir = extractedFile.getParentFile();
					if ( parentDir.exists() == false )
					{
						parentDir.mkdirs(); // ensure dir structure
					}

					// The entry is decoded straight from the archive stream into the overlay
					// rather than read back from a file on disk.
					ZipInputStream instream = zipFile.getInputStream( fileHeader );
					loadOverlay( instream );
					instream.close();
					
					UnzipUtil.applyFileAttributes( fileHeader, extractedFile );
				}
			}
			else
			{
				// A missing entry or any exception leaves the current overlay unchanged and only
				// prints a message.
				System.err.println( "FileHeader does not exist" );
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Runs when the surface reports command 0, after a camera is attached. It reads the supported
	 * modes, attaches every button listener and sets the flash and white balance buttons from the
	 * camera's current modes; with no camera attached it does nothing.
	 */
	public void setupControls()
	{
		if (cameraView == null)
			return;
		if (cameraView.camera == null)
			return;

		Camera.Parameters params = cameraView.camera.getParameters();

		params.getSupportedAntibanding();

		// gather flash related values
		flashModes = params.getSupportedFlashModes();

		// gather focus methods
		focusModes = params.getSupportedFocusModes();

		params.getSupportedSceneModes();

		// gather white balance setting
		whiteBalanceModes = params.getSupportedWhiteBalance();

		params.getSupportedPictureSizes();
		params.getSupportedPreviewSizes();

		// trigger reading of the parameters
		readParameters();

		// Meter, iso and effect values are not read through typed getters here, so they are parsed
		// out of the flattened key=value string.
		String flatParams = params.flatten();
		if ( meterModes == null )
		{
			meterModes = new ArrayList<String>();
			parseParamList( flatParams, "meter-mode-values", meterModes );
		}
		if ( isoModes == null )
		{
			isoModes = new ArrayList<String>();
			parseParamList( flatParams, "iso-values", isoModes );
		}
		if ( effectModes == null )
		{
			effectModes = new ArrayList<String>();
			parseParamList( flatParams, "effect-values", effectModes );
		}

		// set listeners
		shutterButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				takePhoto();
			}
		});
		switchCameraButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if ( switchCamera() == false )
				{
					showCameraError();
				}
			}
		});
		suitLeftButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This button moves forward through the suits with wrap-around: index 19 + 1 = 20,
				// and 20 % 20 = 0.
				suitIndex++;
				suitIndex %= suitFrameNames.length;
				extractFrame(suitFrameNames[suitIndex]);
				shotCount++;
				if ( shotCount > 30 )
				{
					shotCount = 0;
					// show rate dialog
					showRateDialog();
				}
			}
		});
		suitRightButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// This button moves backward; going below 0 wraps to the last suit, index 19.
				suitIndex--;
				if ( suitIndex < 0 )
				{
					suitIndex = suitFrameNames.length - 1;
				}
				extractFrame(suitFrameNames[suitIndex]);
				shotCount++;
				if ( shotCount > 30 )
				{
					shotCount = 0;
					// show rate dialog
					showRateDialog();
				}
			}
		});
		shortLeftButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back through the three short images, wrapping from 0 to 2; the right
				// button steps forward and wraps from 2 to 0.
				shortIndex--;
				if ( shortIndex < 0 )
				{
					shortIndex = shortFrameIds.length - 1;
				}
				shortImage.setImageResource( shortFrameIds[shortIndex] );
			}
		});
		shortRightButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				shortIndex++;
				shortIndex %= shortFrameIds.length;
				shortImage.setImageResource( shortFrameIds[shortIndex] );
			}
		});

		flashButton.setOnClickListener( new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (flashModes == null)
				{
					return;
				}

				if (flashModes.size() == 0)
				{
					return;
				}

				// cycle to the next supported flash mode
				flashModeIndex++;
				if (flashModeIndex >= flashModes.size())
				{
					flashModeIndex = 0;
				}
				applyFlashMode( flashModes.get(flashModeIndex) );
			}
		});

		whiteBalanceButton
				.setOnClickListener( new View.OnClickListener()
				{
					public void onClick(View v)
					{
						if (whiteBalanceModes == null)
						{
							return;
						}

						if (whiteBalanceModes.size() == 0)
						{
							return;
						}

						// cycle to the next supported white balance mode
						whiteBalanceIndex++;
						if (whiteBalanceIndex >= whiteBalanceModes.size())
						{
							whiteBalanceIndex = 0;
						}
						applyWhiteBalance(whiteBalanceModes.get(whiteBalanceIndex));

					}
				});

		if (focusModes != null)
		{
			if (focusModes.size() == 1)
			{
			}
			else
			{
			}
		}

		if (flashModes == null)
		{
			flashButton.setVisibility(View.GONE);
		}
		else
		{
			// Button visibility is only ever hidden here; switchCamera is where it is made visible
			// again.
			if (flashModes.size() > 0)
			{
				applyFlashMode(params.getFlashMode());
			}
			else
			{
				flashButton.setVisibility( View.GONE);
			}
		}

		if (whiteBalanceModes == null)
		{
			whiteBalanceButton.setVisibility(View.GONE);
		}
		else
		{
			if (whiteBalanceModes.size() > 0)
			{
				applyWhiteBalance(params.getWhiteBalance());
			}
			else
			{
				whiteBalanceButton
						.setVisibility(View.GONE);
			}
		}
		
		toggleFrameButton.setOnClickListener( new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Each press flips frameVisible; true makes the suit layer half transparent and
				// shows the off icon.
				frameVisible = frameVisible == true ? false : true;
				updateFrameToggle( frameVisible );
			}
		});
		
		mirrorFrameButton.setOnClickListener( new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Toast.makeText(CameraPreview.this, "Flipped suit", Toast.LENGTH_SHORT).show();
				// The on-screen suit is mirrored through its horizontal scale; the same flag makes
				// saveCapturedPicture mirror the overlay in the saved file.
				frameMirrored = frameMirrored == true ? false : true;
				if ( frameMirrored == true )
				{
					suitImage.setScaleX( -1.0f );
				}
				else
				{
					suitImage.setScaleX(1.0f);
				}
			}
		});
	}

	private void updateFrameToggle( boolean toggle )
	{
		if ( toggle == true )
		{
			suitImage.setAlpha( 0.5f );
			toggleFrameButton.setImageResource( R.drawable.suitframeofficon );
		}
		else
		{
			suitImage.setAlpha( 1.0f );
			toggleFrameButton.setImageResource( R.drawable.suitframeicon );
		}
	}

	// collects the comma separated values of a parameter from the flattened camera parameters
	private void parseParamList( String source, String paramName, List<String> outList )
	{
		if ( source == null || paramName == null || outList == null )
		{
			return;
		}
		// Uses the first match of the name anywhere in the string, then takes the text after the
		// next '='; with no '=' left, indexOf gives -1 and the whole remainder is kept.
		int paramIndex = source.indexOf( paramName );
		if ( paramIndex == -1 )
		{
			return;
		}
		
		String values = source.substring( paramIndex );
		values = values.substring( values.indexOf( "=" ) + 1 );
		
		// if a ; appears, cut the modes up to that char
		int ind = values.indexOf( ";" );
		// Entries in the flattened string are separated by ';', so the value ends at the first
		// one; for "iso-values=auto,100,200;x=1" this leaves "auto,100,200".
		if ( ind != -1 )
		{
			values = values.substring( 0, ind );
		}
		ind = -1;
		// Splits on commas and adds the last piece after the loop, so "auto,100,200" yields auto,
		// 100 and 200, and a value with no comma adds a single entry.
		while( ( ind = values.indexOf( "," ) ) != -1 )
		{
			outList.add( values.substring( 0, ind ) );
			values = values.substring( ind + 1 );
		}
		outList.add( values );
	}
}
