// Stand-in for the maker's remove-ads screen (com.appsflyer.adx.iap.RemoveAdsActivity): a plain
// activity built in code whose button starts the remove-ads subscription through IapHelper.
package com.appsflyer.adx.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RemoveAdsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Remove all ads");
        layout.addView(text);
        Button subscribe = new Button(this);
        subscribe.setText("Subscribe");
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IapHelper.getInstance(RemoveAdsActivity.this).onAutoSubscription(RemoveAdsActivity.this);
            }
        });
        layout.addView(subscribe);
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IapHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }
}
