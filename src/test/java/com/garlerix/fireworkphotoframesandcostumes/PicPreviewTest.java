/*
 * Tests the photo preview screen with a real saved photo. Before each test, a photo is taken
 * through the camera screen and PicPreview is built from the intent that screen started. Tests
 * then press its buttons and check the intents started, the file on disk and the rating dialog
 * that appears on back.
 */
package com.garlerix.fireworkphotoframesandcostumes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicPreviewTest {
	private File photo;
	private PicPreview activity;

	@Before
	public void takePhoto() {
		// Another class's @Before does not run here, so the back camera is registered by calling
		// it directly.
		new CameraPreviewTest().backCamera();
		Intent preview = CameraPreviewTest.takePhoto(CameraPreviewTest.openCamera());
		photo = new File(preview.getStringExtra("img_path"));
		activity = Robolectric.buildActivity(PicPreview.class, preview).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsThePhotoAndWhereItIs() {
		ImageView preview = (ImageView) activity.findViewById(R.id.pic_preview);
		// 480 is the test photo's width.
		assertEquals(480, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
		assertEquals("Saved at " + photo.getPath(), ShadowToast.getTextOfLatestToast());

		click(R.id.camera_butt);
		assertEquals(CameraPreview.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sharesAndOpensThePhoto() {
		click(R.id.share_butt);
		// Sharing starts a chooser; the wrapped send intent carries the file's URI as a JPEG
		// stream.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertEquals(Uri.fromFile(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));

		click(R.id.gallery_butt);
		Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(photo), view.getData());
	}

	@Test
	public void trashAsksThenDeletes() {
		// The negative button keeps the file; the positive one deletes it and leaves a dialog
		// showing.
		click(R.id.trash_butt);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(photo.exists());

		click(R.id.trash_butt);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(photo.exists());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backOffersRatingUntilRated() {
		// The first back press shows the rating dialog instead of leaving, and its rate button
		// opens the store page without finishing.
		activity.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertFalse(activity.isFinishing());
		rate.findViewById(R.id.ratedialogbutt).performClick();
		assertEquals("https://market.android.com/details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(activity.isFinishing());

		// Once the user has rated, back finishes at once without a new dialog.
		activity.onBackPressed();
		assertSame(rate, ShadowDialog.getLatestDialog());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterOnTheRatingLeaves() {
		activity.onBackPressed();
		// Later on the rating dialog finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.laterdialogbutt).performClick();
		assertTrue(activity.isFinishing());
	}
}
