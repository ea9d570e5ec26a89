// Stand-in for the Cocos engine's activity, which hosts the game and runs its scripts.
// The engine is not rebuilt: here it is a plain Activity that AppActivity extends.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
