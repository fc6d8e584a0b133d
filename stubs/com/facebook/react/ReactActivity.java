// Stand-in for React Native, which needs native libraries and a JS bundle that no JVM test can load:
// ReactActivity, here a plain AppCompatActivity (the real one also hands its lifecycle to a ReactActivityDelegate,
// which RnActivity does itself with its own ReactInstanceManager).
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

public class ReactActivity extends AppCompatActivity {
}
