/* Stand-in for Audience Network (ad services are not rebuilt): a banner is a plain box with the word "Ad";
 * a load reports loaded on the main looper, a tap reports clicked. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements a_2 {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        setBackgroundColor(Color.rgb(144, 202, 249));
        setTextColor(Color.BLACK);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clicked();
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded();
            }
        });
    }

    protected void loaded() {
        if (listener != null) {
            listener.a(this);
        }
    }

    protected void clicked() {
        if (listener != null) {
            listener.b(this);
        }
    }
}
