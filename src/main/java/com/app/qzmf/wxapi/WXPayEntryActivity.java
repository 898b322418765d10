/*
 * Adds no behavior; all payment callback handling is inherited from AbsWXPayCallbackActivity.
 */
package com.app.qzmf.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
