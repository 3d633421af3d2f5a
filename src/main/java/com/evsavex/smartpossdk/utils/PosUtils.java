package com.evsavex.smartpossdk.utils;

public class PosUtils {
    /** The int as 4 bytes, least significant first. */
    public static byte[] intToBytesLe(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
