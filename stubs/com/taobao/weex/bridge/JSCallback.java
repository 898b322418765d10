/* Stand-in for uni-app/Weex's JSCallback: the answer to a JS call; invoke once, or keep it alive. */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
