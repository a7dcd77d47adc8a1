// Stand-in for the iLive video view base (com.tencent.ilivesdk.view.BaseVideoView): a plain View; nothing is rendered.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.View;

public class BaseVideoView extends View {

    public enum BaseRenderMode {
        SCALE_TO_FIT
    }

    public BaseVideoView(Context context) {
        super(context);
    }
}
