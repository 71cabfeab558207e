package com.dratetor.react.component.permission.kt

import android.app.Activity
import android.os.Build

/** True when the device runs Android 13 or later and the app targets it, so media permissions replace storage ones. */
fun inAndroid33OrHigher(activity: Activity): Boolean =
    Build.VERSION.SDK_INT >= 33 && activity.applicationInfo.targetSdkVersion >= 33
