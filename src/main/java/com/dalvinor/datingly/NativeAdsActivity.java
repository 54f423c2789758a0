/*
 * An Activity subclass that adds no behaviour of its own.
 */
package com.dalvinor.datingly;

import android.app.Activity;

public class NativeAdsActivity extends Activity {

}
