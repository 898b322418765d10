/* Stand-in for uni-app/Weex's WXVContainer: a component's parent on the page. */
package com.taobao.weex.ui.component;

public abstract class WXVContainer {
}
