/*
 * Tests the camera screen end to end under Robolectric. Each test opens it as a user would,
 * through MainActivity's camera button, with one back camera registered and a front one added
 * where a test needs it. Helpers press buttons by id and take a photo by handing a made-up JPEG to
 * the screen's picture callback. They also read the overlay and icons back, so tests can compare
 * suits with archive entries, see which camera is open and detect mirroring by colour.
 */
package com.garlerix.fireworkphotoframesandcostumes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPreviewTest {
	/**
	 * Makes every Camera.open call throw; only the test annotated with this shadow gets a camera
	 * that cannot open.
	 */
	@Implements(Camera.class)
	public static class BrokenCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Before
	public void backCamera() {
		// Clears camera info left from earlier tests, then registers a single back camera at id 0,
		// so a test sees one camera unless it calls addFrontCamera.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	/**
	 * Adds a front camera at id 1; tests call it before opening the screen so that switching
	 * cameras has a target.
	 */
	static void addFrontCamera() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
	}

	// The app's start puts the suit archive in place, then its camera button opens the camera screen.
	static CameraPreview openCamera() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.camButt).performClick();
		// Under Robolectric the click only records the intent, so the camera screen is built from
		// the captured one.
		Intent intent = shadowOf(main).getNextStartedActivity();
		CameraPreview activity = Robolectric.buildActivity(CameraPreview.class, intent).setup().get();
		// Runs queued main-looper work so the camera and overlay are in place before the caller
		// checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void click(CameraPreview activity, int id, int times) {
		for (int i = 0; i < times; i++)
			activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A portrait photo, red on the left and blue on the right, as the camera's JPEG.
	static byte[] photo() {
		Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLUE);
		// Only x from 0 to 240 is painted red, so a horizontally mirrored photo has blue at (10,
		// 10).
		canvas.clipRect(0, 0, 240, 640);
		canvas.drawColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	// Presses the shutter and, as the camera, hands the photo to the picture callback.
	static Intent takePhoto(CameraPreview activity) {
		Camera camera = activity.camera;
		click(activity, R.id.shutterButt, 1);
		// The shutter only requests autofocus here; the test then calls savePictureCallback itself
		// with the photo.
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		activity.savePictureCallback.onPictureTaken(photo(), camera);
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(PicPreview.class.getName(), preview.getComponent().getClassName());
		// Besides starting PicPreview with the saved path, the screen sets NO_AD_SHOWN to true and
		// finishes.
		assertTrue(preview.getBooleanExtra("NO_AD_SHOWN", false));
		assertTrue(activity.isFinishing());
		return preview;
	}

	static Bitmap suit(int number) throws Exception {
		// Reads the suit straight from the source assets as a zip, entry s<number>.png; this is
		// the file MainActivity copies to the cache.
		ZipFile zip = new ZipFile("src/main/assets/cache.db");
		Bitmap bitmap = BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry("s" + number + ".png")));
		zip.close();
		return bitmap;
	}

	static Bitmap overlay(CameraPreview activity) {
		ImageView suit = (ImageView) activity.findViewById(R.id.suit_img);
		return ((BitmapDrawable) suit.getDrawable()).getBitmap();
	}

	static int icon(CameraPreview activity, int id) {
		// Compares icons by the resource id their drawable was made from, not by pixels.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensOnTheBackCameraWithTheFirstSuit() throws Exception {
		addFrontCamera();
		CameraPreview activity = openCamera();
		// Even with a front camera present, the screen opens id 0, starts the preview, shows suit
		// 1 and shows the shutter.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(activity.camera).isPreviewing());
		assertTrue(overlay(activity).sameAs(suit(1)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shutterButt).getVisibility());

		// Dialog 2 shows whatever dialogMessage holds.
		activity.dialogMessage = "Camera preview failed";
		activity.showDialog(2);
		assertEquals("Camera preview failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	@Config(shadows = BrokenCamera.class)
	public void aCameraThatCannotOpenShowsTheError() {
		CameraPreview activity = openCamera();
		// When open fails, the camera field stays null, and the error dialog's neutral button
		// finishes the screen.
		assertNull(activity.camera);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Camera error!", shadowOf(error).getTitle());
		error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void suitsWrapBothWaysAndOfferRatingUntilRatedOrRefused() throws Exception {
		CameraPreview activity = openCamera();
		// From suit 1, one step right gives 20, then two steps left give 1 and 2: there are 20
		// suits and both directions wrap.
		click(activity, R.id.suitRightButt, 1);
		assertTrue(overlay(activity).sameAs(suit(20)));
		click(activity, R.id.suitLeftButt, 2);
		assertTrue(overlay(activity).sameAs(suit(2)));
		click(activity, R.id.suitLeftButt, 27);
		// Thirty presses so far, counting both buttons, and no prompt yet; the thirty-first brings
		// it.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		click(activity, R.id.suitLeftButt, 1);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Us!", shadowOf(rate).getTitle());
		// Later leaves the flag unset, so 31 more presses show the prompt again.
		rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		click(activity, R.id.suitLeftButt, 31);
		rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Each prompt adds one to launch_count in the preferences named after the package; two
		// prompts give 2.
		assertEquals(2, activity.getSharedPreferences(activity.getPackageName(), 0).getLong("launch_count", 0));

		click(activity, R.id.suitLeftButt, 31);
		// Rate set the flag, so 31 more presses create no new dialog.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refusingTheRatingStopsIt() {
		CameraPreview activity = openCamera();
		click(activity, R.id.suitLeftButt, 31);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		// No sets the flag like Rate does but starts no activity.
		rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		click(activity, R.id.suitLeftButt, 31);
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shortsWrapBothWays() {
		CameraPreview activity = openCamera();
		assertEquals(R.drawable.short1, icon(activity, R.id.short_img));
		// There are three shorts: left from short1 wraps to short3, then two presses right give
		// short1 and short2.
		click(activity, R.id.shortLeftButt, 1);
		assertEquals(R.drawable.short3, icon(activity, R.id.short_img));
		click(activity, R.id.shortRightButt, 2);
		assertEquals(R.drawable.short2, icon(activity, R.id.short_img));
	}

	@Test
	public void frameToggleAndMirror() {
		CameraPreview activity = openCamera();
		View suit = activity.findViewById(R.id.suit_img);
		click(activity, R.id.toggleFrame, 1);
		assertEquals(0.5f, suit.getAlpha(), 0f);
		assertEquals(R.drawable.suitframeofficon, icon(activity, R.id.toggleFrame));
		click(activity, R.id.toggleFrame, 1);
		assertEquals(1f, suit.getAlpha(), 0f);
		assertEquals(R.drawable.suitframeicon, icon(activity, R.id.toggleFrame));

		click(activity, R.id.mirrorFrame, 1);
		assertEquals(-1f, suit.getScaleX(), 0f);
		click(activity, R.id.mirrorFrame, 1);
		assertEquals(1f, suit.getScaleX(), 0f);
	}

	@Test
	public void flashAndWhiteBalanceCycleThroughTheCameraModes() {
		CameraPreview activity = openCamera();
		Camera.Parameters parameters = activity.camera.getParameters();
		// The supported flash modes are changed, then setupControls is called again before
		// clicking. From auto, one press gives on, and two more go through off back to auto.
		shadowOf(parameters).setSupportedFlashModes("auto", "on", "off");
		activity.setupControls();
		click(activity, R.id.flashButt, 1);
		assertEquals("on", activity.camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_on, icon(activity, R.id.flashButt));
		click(activity, R.id.flashButt, 2);
		assertEquals("auto", activity.camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_auto, icon(activity, R.id.flashButt));

		// this camera has no white balance modes
		assertEquals(View.GONE, activity.findViewById(R.id.wbButt).getVisibility());
		// White balance values are set as raw parameter strings; with auto and daylight, the
		// button swaps between the two.
		parameters.set("whitebalance-values", "auto,daylight");
		parameters.set("whitebalance", "auto");
		activity.setupControls();
		click(activity, R.id.wbButt, 1);
		assertEquals("daylight", activity.camera.getParameters().getWhiteBalance());
		assertEquals(R.drawable.wb_sun, icon(activity, R.id.wbButt));
		click(activity, R.id.wbButt, 1);
		assertEquals(R.drawable.wb_auto, icon(activity, R.id.wbButt));
	}

	@Test
	public void photoIsSavedWithTheSuitAndOpensThePreview() throws Exception {
		CameraPreview activity = openCamera();
		File saved = new File(takePhoto(activity).getStringExtra("img_path"));
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"),
				saved.getParentFile());
		// The name is IMG_, eight digits, an underscore, six digits and .jpg.
		assertTrue(saved.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		// Red at (10, 10) means the back camera's photo is not mirrored. At (240, 500) the photo
		// matches suit 1's colour, so the suit is drawn at the same coordinates.
		assertEquals(Color.RED, nearest(picture.getPixel(10, 10)));
		assertEquals(nearest(suit(1).getPixel(240, 500)), nearest(picture.getPixel(240, 500)));
	}

	@Test
	public void photoGoesToTheFolderSetInTheSettings() {
		// The activity is only built, not set up, to get a context for writing the settings before
		// the camera opens.
		PreferenceManager.getDefaultSharedPreferences(Robolectric.buildActivity(MainActivity.class).get()).edit()
				.putBoolean("menuSaveTarget", true).putString("menuSaveFilePath", "MyPics").commit();
		File saved = new File(takePhoto(openCamera()).getStringExtra("img_path"));
		// With menuSaveTarget on, menuSaveFilePath is taken relative to the external storage root.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MyPics"), saved.getParentFile());
	}

	@Test
	public void switchingToTheFrontCameraMirrorsThePhoto() {
		addFrontCamera();
		CameraPreview activity = openCamera();
		click(activity, R.id.swtCamButt, 1);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(activity.camera).isPreviewing());
		Bitmap picture = BitmapFactory.decodeFile(takePhoto(activity).getStringExtra("img_path"));
		// After switching to camera 1, the photo has blue at (10, 10), so it is saved mirrored.
		assertEquals(Color.BLUE, nearest(picture.getPixel(10, 10)));
	}

	@Test
	public void resumingReturnsToTheBackCameraUnmirrored() {
		addFrontCamera();
		CameraPreview activity = openCamera();
		click(activity, R.id.swtCamButt, 1);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		// Pausing and resuming reopens camera 0, and the next photo is no longer mirrored.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		Bitmap picture = BitmapFactory.decodeFile(takePhoto(activity).getStringExtra("img_path"));
		assertEquals(Color.RED, nearest(picture.getPixel(10, 10)));
	}

	@Test
	public void switchingWithOneCameraSaysSo() {
		CameraPreview activity = openCamera();
		click(activity, R.id.swtCamButt, 1);
		assertEquals("You got only 1 camera!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	// JPEG shifts colours a little: snaps each channel to 0 or 255.
	static int nearest(int color) {
		// With a threshold of 127, a JPEG red of (250, 3, 10) becomes (255, 0, 0) and equals
		// Color.RED.
		return Color.rgb(Color.red(color) > 127 ? 255 : 0, Color.green(color) > 127 ? 255 : 0,
				Color.blue(color) > 127 ? 255 : 0);
	}
}
