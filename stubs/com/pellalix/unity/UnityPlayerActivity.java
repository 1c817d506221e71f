/*
 * Stand-in for the game's Unity player activity: a plain activity.
 */
package com.pellalix.unity;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
