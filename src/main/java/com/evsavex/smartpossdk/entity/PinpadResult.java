/*
 * Sends a pinpad command's status and output across the binder. The Parcel constructor reads code
 * and then data, matching writeToParcel; a null data array round-trips as null.
 */
package com.evsavex.smartpossdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to a pinpad command: its status (0 for success) and the bytes it computed.
 */
public class PinpadResult implements Parcelable {
    /**
     * An object made by the empty constructor starts with code 0, the success value.
     */
    public int code;
    public byte[] data;

    public PinpadResult() {
    }

    protected PinpadResult(Parcel in) {
        code = in.readInt();
        data = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PinpadResult> CREATOR = new Creator<PinpadResult>() {
        @Override
        public PinpadResult createFromParcel(Parcel in) {
            return new PinpadResult(in);
        }

        @Override
        public PinpadResult[] newArray(int size) {
            return new PinpadResult[size];
        }
    };
}
