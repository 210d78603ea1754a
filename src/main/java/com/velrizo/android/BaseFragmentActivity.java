package com.velrizo.android;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that hold fragments (the pager and the map).
 */
public class BaseFragmentActivity extends FragmentActivity {
}
