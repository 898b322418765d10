/* Stand-in for uni-app/Weex's BasicComponentData: what the page says of a component. */
package com.taobao.weex.ui.action;

public class BasicComponentData {

    /**
     * Keeps none of its arguments, unlike Weex's class, which stores ref, type and parent.
     */
    public BasicComponentData(String ref, String componentType, String parentRef) {
    }
}
