package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

/** Stand-in for DCloud's handling of the Weixin login answer: a plain Activity. */
public class AbsWXCallbackActivity extends Activity {
}
