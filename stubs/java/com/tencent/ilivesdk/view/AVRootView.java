// Stand-in for the iLive video root view (com.tencent.ilivesdk.view.AVRootView), usable in XML: holds ten AVVideoView
// windows (0 main, 1-9 small). Nothing is captured or rendered, so no user's video is ever shown in them.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {

    private static final int VIEW_COUNT = 10;

    private final AVVideoView[] views = new AVVideoView[VIEW_COUNT];
    private boolean autoOrientation;
    private int gravity;
    private int subWidth = LayoutParams.WRAP_CONTENT;
    private int subHeight = LayoutParams.WRAP_CONTENT;

    public AVRootView(Context context) {
        this(context, null);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < VIEW_COUNT; i++) {
            views[i] = new AVVideoView(context);
            int size = i == 0 ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
            addView(views[i], new LayoutParams(size, size));
            // 小窗无视频可显示，不占触摸
            if (i > 0) {
                views[i].setVisibility(GONE);
            }
        }
    }

    public void setAutoOrientation(boolean autoOrientation) {
        this.autoOrientation = autoOrientation;
    }

    /**
     * Where the small windows line up; kept.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setSubWidth(int width) {
        subWidth = width;
        for (int i = 1; i < VIEW_COUNT; i++) {
            views[i].setPosWidth(width);
        }
    }

    public void setSubHeight(int height) {
        subHeight = height;
        for (int i = 1; i < VIEW_COUNT; i++) {
            views[i].setPosHeight(height);
        }
    }

    public AVVideoView getViewByIndex(int index) {
        return views[index];
    }

    /**
     * The two windows trade places (index and layout).
     */
    public void swapVideoView(int index1, int index2) {
        AVVideoView view1 = views[index1];
        AVVideoView view2 = views[index2];
        ViewGroup.LayoutParams lp1 = view1.getLayoutParams();
        view1.setLayoutParams(view2.getLayoutParams());
        view2.setLayoutParams(lp1);
        views[index1] = view2;
        views[index2] = view1;
    }

    /**
     * No user's video is shown here, so there is nothing to clear.
     */
    public void clearUserView() {
    }

    /**
     * No user's video is shown here, so there is nothing to close.
     */
    public void closeUserView(String identifier, int srcType, boolean render) {
    }
}
