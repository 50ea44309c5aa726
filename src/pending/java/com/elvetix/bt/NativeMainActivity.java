package com.elvetix.bt;

public final class NativeMainActivity extends android.app.Activity {
}
