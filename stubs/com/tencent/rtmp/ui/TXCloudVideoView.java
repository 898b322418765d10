/* Stand-in for Tencent's TRTC SDK (TXCloudVideoView): a plain view that a video would be rendered into. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }
}
