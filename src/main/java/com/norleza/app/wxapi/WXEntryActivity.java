/*
 * Wires in the payment/login provider's callback activity by extending the library's abstract
 * base.
 */
package com.norleza.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
