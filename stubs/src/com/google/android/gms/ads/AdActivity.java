/*
 * Unlike the AdMob SDK's ad screen, which renders served ad content, this one always shows a fixed
 * "Advertisement" text with a Close button.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the AdMob SDK's ad screen: shows a plain full-screen ad and reports it opened,
 * each tap on it as a click, and closed when the screen goes away.
 */
public class AdActivity extends Activity {
    private static AdListener next;
    private AdListener listener;

    static void open(Context context, AdListener listener) {
        next = listener;
        context.startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = next != null ? next : new AdListener();
        next = null;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.rgb(255, 243, 224));
        TextView ad = new TextView(this);
        ad.setText("Advertisement");
        ad.setTextColor(Color.BLACK);
        ad.setTextSize(28);
        ad.setPadding(48, 48, 48, 48);
        ad.setOnClickListener(v -> listener.onAdClicked());
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(ad);
        root.addView(close);
        setContentView(root);
        listener.onAdOpened();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listener.onAdClosed();
    }
}
