/*
 * Shows a saved photo passed in the img_path extra, scaled down to fit in memory, and offers
 * actions on it: back to the camera, delete after confirmation, share, or open in a viewer.
 * Leaving by back or delete first offers a rate dialog, unless a flag in private preferences says
 * the user already chose to rate. An AdController tied to the ad view receives the start, resume,
 * pause, stop and configuration callbacks. onDestroy tears down the views, bitmaps and ad
 * controller.
 */
package com.garlerix.fireworkphotoframesandcostumes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class PicPreview extends Activity {

	private ImageButton cameraButton,trashButton, shareButton;
	private ImageView previewImage, galleryButton, folderButton;
	/**
	 * Stays empty until onCreate reads img_path; the share, view and delete actions all use it as
	 * a plain file path.
	 */
	private String imagePath = "";
	private MediaPlayer mediaPlayer = null; 
	/**
	 * The decoded preview is kept so onDestroy can recycle it.
	 */
	Bitmap bitmap = null;
	
	AdController adManager = null;

	@Override
	public void onBackPressed()
	{
		// When the rate dialog is shown, the back press is swallowed and closing is left to that
		// dialog's later button.
		if(!showRateDialog())
			super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// This runs instead of recreation only when the activity handles the change itself, so the
		// banner is restarted here.
		if(adManager!=null)
			adManager.restartBanner();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.pic_preview);

		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		previewImage = (ImageView) findViewById(R.id.pic_preview);
		cameraButton = (ImageButton) findViewById(R.id.camera_butt);
		trashButton = (ImageButton) findViewById(R.id.trash_butt) ;
		shareButton = (ImageButton) findViewById(R.id.share_butt);
		galleryButton = (ImageButton) findViewById(R.id.gallery_butt);
		folderButton = (ImageButton) findViewById(R.id.folder_butt);


		// change to camera callback function
		cameraButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// start camera
				Intent cameraIntent = new Intent(PicPreview.this, CameraPreview.class);
				PicPreview.this.startActivity(cameraIntent);
				// Finishing here means the camera screen replaces this one instead of stacking on
				// top of it.
				PicPreview.this.finish();
			}
		});


		// trash button callback function
		trashButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// generate wanna delete dialog
				showDialog(0);
				
			}
		});
		// share button callback function
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
		             Intent shareIntent = new Intent(Intent.ACTION_SEND);
		             shareIntent.setType("image/jpeg");
		             Uri uri = Uri.parse("file://" + imagePath);

		             shareIntent.putExtra(Intent.EXTRA_STREAM,  uri);
		             startActivity(Intent.createChooser(shareIntent, "Share photo via"));

				 } catch (Exception ex) {
				     // Retry with a content URI from the file provider
				     File imageFile = new File(PicPreview.this.imagePath);
				     // The authority has to match a FileProvider declared for this package, and
				     // the file must lie in a path that provider exposes.
				     Uri contentUri = FileProvider.getUriForFile(PicPreview.this, getPackageName() + ".fileprovider", imageFile);
				     Intent share = new Intent(Intent.ACTION_SEND);
				     share.setType("image/jpeg");
				     // Read permission is granted on the content URI so the receiving app can open
				     // it.
				     share.setData(contentUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				     share.putExtra(Intent.EXTRA_STREAM, contentUri);
				     startActivity(Intent.createChooser(share, "Share photo via"));
				 }
				
			}
		});


		// share gallery button 
		galleryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("file://" + imagePath);
		        viewIntent.setDataAndType(uri, "image/jpg");
				startActivity(Intent.createChooser(viewIntent, "View photo via"));
			}
		});


		// share folder button 
		folderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});


		// get path for preview
		boolean noAdShown = false;
		Bundle data = getIntent().getExtras();
		if(data!=null)
		{
			
			// When img_path is absent nothing is decoded, and imagePath and the preview stay
			// empty.
			if(data.getString("img_path")!=null ) {
				imagePath = data.getString("img_path");
				
				BitmapFactory.Options options=new BitmapFactory.Options();
				// This first decode only fills outWidth and outHeight, without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);
				int scaleFactor = 1;
				
				int width = options.outWidth;
				int height = options.outHeight;
				// Halves both sides until the pixel count is at most 1024*768. For example,
				// 3264x2448 (7,990,272) becomes 1632x1224 (1,997,568), then 816x612 (499,392),
				// giving scaleFactor 4.
				while(width*height > 1024*768)
				{
					width /= 2;
					height /= 2;
					scaleFactor *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = scaleFactor;
								
				// keep halving the sample size until the bitmap fits in memory
				while(true)
				{
					try
					{
						bitmap = BitmapFactory.decodeFile(imagePath,options);
						break;
					}catch(OutOfMemoryError err)
					{
						scaleFactor *= 2;	
						options.inSampleSize = scaleFactor;
					}
				}
								
				previewImage.setImageBitmap(bitmap);
				
			}
			if(data.getString("cam_mode")!=null) {
				String mode = data.getString("cam_mode");
			}
			// This flag decides below whether ads are initialised and an interstitial is
			// requested.
			noAdShown = data.getBoolean("NO_AD_SHOWN", false);
		}


		// The toast is shown even without img_path, and then the path it shows is empty.
		Toast.makeText(this, "Saved at "+imagePath, Toast.LENGTH_SHORT).show();
		
		//########### AD CONTROL ###############
		adManager = new AdController(this, findViewById(R.id.adcontent));
		if(noAdShown)
		{
			adManager.initAds();
			adManager.showInterstitial(false);
		}
		//#######################################

		return;

	}


	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return new AlertDialog.Builder(PicPreview.this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle("Confirm delete")
			.setMessage("Are you sure want to delete "+imagePath+" ?")
			.setPositiveButton("Confirm", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					File f = new File(imagePath);
					if(f.exists())
						f.delete();

					dialog.dismiss();
					
					// After deleting, the activity closes at once unless the rate dialog is shown,
					// and in that case the dialog decides.
					if(!showRateDialog())
						PicPreview.this.finish();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					/* User clicked Cancel */

					dialog.dismiss();
				}
			})
			.create();
		}
		return null;
	}

	
		
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears background callbacks and empties view groups from the root down before the
		// bitmaps are recycled.
		releaseViews(findViewById(R.id.RootView));
	
		
		if(bitmap!=null)
		{
			if(!bitmap.isRecycled())
				bitmap.recycle();
		}
		bitmap = null;
		
		// This is usually the same bitmap as the field above, so the isRecycled check keeps it
		// from being recycled a second time.
		if(previewImage.getDrawable()!=null)
		{
			if((BitmapDrawable)previewImage.getDrawable()!=null)
			{
				if(((BitmapDrawable)previewImage.getDrawable()).getBitmap()!=null)
				{
					if(!((BitmapDrawable)previewImage.getDrawable()).getBitmap().isRecycled())
						((BitmapDrawable)previewImage.getDrawable()).getBitmap().recycle();
				}
			}
		}
	
		cameraButton = null;
		trashButton = null;
		shareButton = null;
		previewImage = null;
		galleryButton = null;
		folderButton = null;
		imagePath = null;
		mediaPlayer = null;
		
		if(adManager!=null)
			adManager.destroy();
		adManager = null;
		
		System.gc();
		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		if(mediaPlayer!=null) {
			if(mediaPlayer.isPlaying()==true)
				mediaPlayer.stop();
		}
		if(adManager!=null)
			adManager.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(adManager!=null)
			adManager.onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		if(adManager!=null)
			adManager.onStart();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		if(adManager!=null)
			adManager.onStop();
	}
	
	/**
	 * Walks the view tree depth first: it clears each background's callback, recurses into the
	 * children, then removes them. View groups that reject removeAllViews keep their children.
	 */
	private void releaseViews(View v) {
	    if (v.getBackground() != null) {
	        v.getBackground().setCallback(null);
	    }
	    if (v instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
	            releaseViews(((ViewGroup) v).getChildAt(i));
	        }
	        try {
	            ((ViewGroup) v).removeAllViews();
	        } catch (UnsupportedOperationException e) {
	            // AdapterViews, ListViews and potentially other ViewGroups don't
	            // support the removeAllViews operation
	        	e.getMessage();
	        }
	    }
	}

	
	
	/**
	 * Returns true when the rate dialog was shown, so callers skip their own back or finish step.
	 * Once the dialog's rate button has set flag_dont_show, this returns false.
	 */
	private boolean showRateDialog()
	{
		SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		boolean do_not_show = prefs.getBoolean("flag_dont_show", false);

		if(do_not_show==false)
		{
			RateDialog dialog = new RateDialog(this);
			dialog.show();
			return true;
		}
		return false;
	}
	

	
	/**
	 * Rate opens the store listing and sets flag_dont_show, so showRateDialog stops showing the
	 * dialog. Later dismisses the dialog and finishes the activity without setting the flag, so
	 * the prompt comes back next time.
	 */
	private class RateDialog extends Dialog {
		
        Button rateButton;
        Button laterButton;
   
		public RateDialog(Context context) {
			// We directly set the content in the constructor
			super(context);
			
			setContentView(R.layout.ratenow_instant);
			rateButton = (Button) findViewById(R.id.ratedialogbutt);
			laterButton = (Button) findViewById(R.id.laterdialogbutt);
			
			rateButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Log.d("DBG", "ratenow pressed");
					Uri uri = Uri.parse("https://market.android.com/details?id="+PicPreview.this.getPackageName());
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,uri);
					PicPreview.this.startActivity(marketIntent);
					SharedPreferences prefs = getSharedPreferences(PicPreview.this.getApplicationContext().getPackageName(),Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("flag_dont_show", true);
					// commit writes synchronously, so the flag is stored before the dialog closes.
					editor.commit();
					RateDialog.this.dismiss();
				}
			}
			);
			
			laterButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Log.d("DBG", "later pressed");
					RateDialog.this.dismiss();
					PicPreview.this.finish();
				}
			}
			);
			
			
		}
	}
}
