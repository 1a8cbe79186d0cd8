package com.a.a.a;

import android.os.IInterface;

/**
 * Stands for the Alipay SDK's callback interface (its obfuscated name), which the app registers
 * with the pay service while it pays. Payment is a billing service and is not rebuilt: nothing
 * here calls back.
 */
public interface d extends IInterface {
}
