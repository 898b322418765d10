/* Stand-in for uni-app/Weex's WXSDKInstance: one page's instance and its Context. */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {

    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
