// Stand-in for the Unity engine's game activity: a plain activity that shows a launch view at
// start. The real engine is not rebuilt here.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.zenbevio.csharp.TLFSDKHelper;

public class UnityPlayerActivity extends Activity {
    public static UnityPlayerActivity app;
    private FrameLayout root;
    private View launchView;

    /**
     * Unity's activity builds its player view here and forwards pause, resume, focus and key
     * events to it; this stub forwards none.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = this;
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        launchView = new View(this);
        launchView.setBackgroundColor(Color.rgb(20, 40, 90));
        root.addView(launchView, new FrameLayout.LayoutParams(-1, -1));
        setContentView(root);
    }

    /** Takes the launch view off the screen. */
    public void removeLaunch() {
        runOnUiThread(() -> root.removeView(launchView));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLFSDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
