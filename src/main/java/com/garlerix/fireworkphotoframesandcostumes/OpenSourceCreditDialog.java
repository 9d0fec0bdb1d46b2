package com.garlerix.fireworkphotoframesandcostumes;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Window;
import android.widget.TextView;

/**
 * A title-less dialog that shows the open_src_credit layout.
 */
public class OpenSourceCreditDialog extends Dialog
{
    public OpenSourceCreditDialog(Context context)
    {
        super(context);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.open_src_credit);
        // These views and the resources are looked up but not used; the layout supplies the text.
        TextView licen1TextView=(TextView)findViewById(R.id.licen_1);
        TextView licen2TextView=(TextView)findViewById(R.id.licen_2);
        TextView licen3TextView=(TextView)findViewById(R.id.licen_3);
        Resources resources=context.getResources();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

}
