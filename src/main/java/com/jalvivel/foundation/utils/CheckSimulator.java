package com.jalvivel.foundation.utils;

import android.content.Context;

public class CheckSimulator {
    public static boolean isSimulator(Context context) {
        throw new UnsupportedOperationException("simulator check: issue 9");
    }
}
