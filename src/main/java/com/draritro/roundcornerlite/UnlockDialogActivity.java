/*
 * Shows the activity_unlock_dialog layout as a bare window: one view hands a fixed package name to
 * MarketingHelper.openPlayStore, the other finishes the activity, and nothing is stored or
 * returned.
 */
package com.draritro.roundcornerlite;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritro.roundcornerlite.marketing.MarketingHelper;

/**
 * A title-less screen opened from the drawer. It links to the store listing of
 * "com.draritro.roundcorner" or just closes.
 */
public class UnlockDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content has been
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_unlock_dialog);

        LinearLayout viewBuyNow = (LinearLayout) findViewById(R.id.viewBuyNow);
        viewBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketingHelper.openPlayStore("com.draritro.roundcorner", UnlockDialogActivity.this);
            }
        });

        TextView txtClose = (TextView) findViewById(R.id.txtClose);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the screen that opened this one, MainActivity when launched
                // from the drawer.
                UnlockDialogActivity.this.finish();
            }
        });

    }
}
