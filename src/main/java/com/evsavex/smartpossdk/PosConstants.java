package com.evsavex.smartpossdk;

/**
 * Status codes of the SDK itself, apart from the results that the pay service answers.
 */
public class PosConstants {
    /** The link to the pay service is up. */
    public static final int CONNECT_NORMAL = -1000;
    /** The link to the pay service could not be made. */
    public static final int CONNECT_ERR = -1001;
    /** A reconnect was needed but no context was given. */
    public static final int CONTEXT_EXCEPTION = -1002;
    /** The service gave no reply. */
    public static final int UNKNOWN_ERR = -1003;
    /** The call to the service failed in binder. */
    public static final int REMOTE_EXCEPTION = -1004;
    /** No service is bound. */
    public static final int AIDL_NULL_EXCEPTION = -1005;
}
