/*
 * Stand-in for the Sina Weibo SDK's share screen (a sign-in service that cannot be had here): a
 * plain Activity. See README.
 */
package com.weibo.net;

import android.app.Activity;

public class ShareActivity extends Activity {
}
