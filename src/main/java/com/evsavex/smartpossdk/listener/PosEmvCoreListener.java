package com.evsavex.smartpossdk.listener;

/**
 * Marks a listener of the pay service. The SDK sends the listener's binder to the service, so
 * an implementation is also an IInterface, as an AIDL stub is.
 */
public interface PosEmvCoreListener {
}
