package com.google.android.gles_jni;

// Stand-in for android-all's GLImpl (native); EGL10's constants build one.
public class GLImpl implements javax.microedition.khronos.opengles.GL {
}
