/*
 * Callback for an activity result, optionally labelled with a tag visible to classes in this
 * package.
 */
package net.landelio.chinajoy.callback;

import android.content.Intent;

public abstract class StartForResultListener {
    String tag;

    public abstract  void onActivityResult(int requestCode, int resultCode, Intent data);

    public StartForResultListener() {}

    public StartForResultListener(String tag) {
        this.tag = tag;
    }
}
