package com.dorrito.ad.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The host app's screen: one container that inline ads are shown in.
 */
public class HostActivity extends Activity {
    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
    }
}
