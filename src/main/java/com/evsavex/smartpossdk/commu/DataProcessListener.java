package com.evsavex.smartpossdk.commu;

/** Judges whether the bytes Commu received so far make a whole reply. */
public interface DataProcessListener {
    boolean isComplete(byte[] received);
}
