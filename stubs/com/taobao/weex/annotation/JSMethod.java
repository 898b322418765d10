/* Stand-in for uni-app/Weex's JSMethod: marks a component method that a page's JS may call. */
package com.taobao.weex.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Has no alias element and no method-only target, unlike Weex's JSMethod.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JSMethod {
    boolean uiThread() default true;
}
