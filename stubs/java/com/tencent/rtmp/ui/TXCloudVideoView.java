// Stand-in for the LiteAV video view (com.tencent.rtmp.ui.TXCloudVideoView): a FrameLayout holding the SurfaceView
// that TXLivePlayer renders video files into.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new SurfaceView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * No debug overlay is drawn here.
     */
    public void disableLog(boolean disable) {
    }

    // 渲染由 SurfaceView 自己跟随生命周期
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Empty here, while the SDK's onDestroy frees the view's rendering resources.
     */
    public void onDestroy() {
    }
}
