// Compile-only declaration of Android's hidden telephony interface (its endCall() is gone from the
// SDK 35 jar used here). The build deletes the compiled class: the device's own one is used.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
