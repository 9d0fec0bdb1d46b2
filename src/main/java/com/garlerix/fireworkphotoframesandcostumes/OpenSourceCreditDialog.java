/*
 * Shows the open_src_credit layout in a plain dialog with no title bar.
 */
package com.garlerix.fireworkphotoframesandcostumes;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class OpenSourceCreditDialog extends Dialog
{
    public OpenSourceCreditDialog(Context context)
    {
        super(context);
        // Requests the no-title feature before setContentView, since Android refuses window
        // features once content is set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.open_src_credit);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

}
