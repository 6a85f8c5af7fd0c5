// Stand-in for the game's own Unity activity, a host program: like it, it makes itself
// UnityPlayer.currentActivity when created.
package com.square_enix.kenja;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class NativeActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UnityPlayer.currentActivity = this;
    }
}
