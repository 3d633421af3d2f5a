package com.evsavex.smartpossdk;

/**
 * Told when the pay service is bound and ready for commands.
 */
public interface ConnectCallback {
    void onConnectPaySDK();
}
