/* Stand-in for uni-app/Weex's WXComponent: a native component whose view the host creates. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

public abstract class WXComponent {

    private final WXSDKInstance mInstance;
    private View mHost;

    /**
     * Parent and component data are ignored here; Weex's WXComponent keeps both.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    protected abstract View initComponentHostView(Context context);

    public void createView() {
        mHost = initComponentHostView(getContext());
    }

    public View getHostView() {
        return mHost;
    }
}
