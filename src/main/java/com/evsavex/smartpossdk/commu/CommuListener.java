package com.evsavex.smartpossdk.commu;

/** Told, on the main thread, how a transfer of Commu ended: once, with the reply or the failure. */
public interface CommuListener {
    void onReceive(byte[] reply);

    /**
     * @param error Commu.ERR_CONNECT, ERR_SEND, ERR_RECEIVE or ERR_TIMEOUT
     */
    void onError(int error, String message);
}
