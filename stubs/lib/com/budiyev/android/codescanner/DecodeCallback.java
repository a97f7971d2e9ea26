/*
 * Stand-in for the code-scanner library, which no registry here serves: what CodeScanner calls
 * with each code it reads.
 */
package com.budiyev.android.codescanner;

import android.support.annotation.NonNull;

import com.google.zxing.Result;

public interface DecodeCallback {

    void onDecoded(@NonNull Result result);
}
