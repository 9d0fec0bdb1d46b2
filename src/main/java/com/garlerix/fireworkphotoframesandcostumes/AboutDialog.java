/*
 * Shows an about screen as a dialog whose clickable views all route to one handler. The like image
 * opens a web page, and the vote image and text open the store listing for this package. The buy
 * text and cart do nothing, and the open-source button swaps this dialog for the credits dialog.
 * The constructor inflates the layout before looking up views, and onStop drops the view and
 * context references.
 */
package com.garlerix.fireworkphotoframesandcostumes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutDialog extends Dialog implements View.OnClickListener {
	
	Button openSourceButton = null;
	ImageView voteImage = null;TextView voteText = null;
	TextView buyText;
	Context context;
	ImageView facebookButton,cartImage;
	
	public AboutDialog(Context context) {
		super(context);
		// The title feature has to be requested before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		buyText = (TextView) findViewById(R.id.about_buy);
		openSourceButton = (Button) findViewById(R.id.abtOpnSrcButt);
		voteImage = (ImageView) findViewById(R.id.abtVoteImg);
		voteText = (TextView) findViewById(R.id.abtVoteTxt);
		this.context = context;
		facebookButton = (ImageView) findViewById(R.id.fb_like);
		cartImage = (ImageView) findViewById(R.id.cart);
		
		facebookButton.setOnClickListener(this);
		cartImage.setOnClickListener(this);
		buyText.setOnClickListener(this);
		voteImage.setOnClickListener(this);
		voteText.setOnClickListener(this);
		
		openSourceButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// The credits dialog is built from the saved context before dismiss runs, because
				// dismissing triggers onStop, which clears that field.
				new OpenSourceCreditDialog(AboutDialog.this.context).show();
				dismiss();
        	}
		}
		);

	}

	/**
	 * Branches on the clicked view's id, so each pair of ids shares one action.
	 */
	public void onClick(View v) {
		if(v.getId()==R.id.fb_like || v.getId()==R.id.textFB)
		{
			Uri uri = Uri.parse("https://www.facebook.com/pages/Example-Page/000000000000000");
			Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(webIntent);
		}
		else if(v.getId()==R.id.about_buy || v.getId()==R.id.cart)
		{
			// no action
		}
		else if(v.getId()==R.id.abtVoteImg || v.getId()==R.id.abtVoteTxt)
		{
			Uri uri = Uri.parse("https://market.android.com/details?id="+getContext().getPackageName());
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,uri);
			context.startActivity(marketIntent);
		}
 
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		facebookButton = null;
		cartImage  = null;
		facebookButton = null;
		context = null;
		System.gc();
			
	}
	
}
