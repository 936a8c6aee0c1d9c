/*
 * Shows a modal loading indicator whose views are built in code: a large spinner centered
 * horizontally with a white "Loading Ads..." label under it. The constructor removes the title
 * feature before any content is set, then initViewDialog assembles the layout and sizes views in
 * density-independent pixels through dptopx.
 */
package com.nortevan.blockkraftvegas35;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogLoading extends Dialog {
    private RelativeLayout rootView;
    private ProgressBar progress;
    private TextView txtLoad;
    Context context;
    public DialogLoading(Context context) {

        super(context, android.R.style.Theme_Dialog);
        this.context=context;
        // requestFeature must run before setContentView, which initViewDialog calls; in the other
        // order the window throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initViewDialog(context);
    }
    /**
     * Scales dp by the display density and rounds; at density 2.0, dptopx(40) gives 80 pixels.
     */
    private int dptopx(int dp){
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    private void initViewDialog(Context context){
        try {
            rootView=new RelativeLayout(context);
            ViewGroup.LayoutParams paramsroot=new ViewGroup.LayoutParams(dptopx(40),dptopx(40));
            rootView.setLayoutParams(paramsroot);

            progress=new ProgressBar(context,null,android.R.attr.progressBarStyleLarge);
            // Spinner is 41 by 41 dp and centered horizontally in the root.
            RelativeLayout.LayoutParams paramprogress=new RelativeLayout.LayoutParams(dptopx(41),dptopx(41));
            paramprogress.addRule(RelativeLayout.CENTER_HORIZONTAL);
            progress.setLayoutParams(paramprogress);
            // Id referenced by the text view's BELOW rule
            progress.setId(11);
            rootView.addView(progress);

            txtLoad=new TextView(context);
            RelativeLayout.LayoutParams paramstxtLoad=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The BELOW rule then places the text under the spinner.
            paramstxtLoad.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            paramstxtLoad.addRule(RelativeLayout.BELOW,11);
            paramstxtLoad.setMargins(0,dptopx(5),0,0);
            txtLoad.setLayoutParams(paramstxtLoad);
            txtLoad.setText("Loading Ads...");
            txtLoad.setTextColor(Color.WHITE);
            txtLoad.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
            rootView.addView(txtLoad);
            // Any failure while building the views is swallowed, and the dialog keeps whatever
            // content was set, possibly none.
            this.setContentView(rootView);
        }catch (Exception e){}
    }

}
