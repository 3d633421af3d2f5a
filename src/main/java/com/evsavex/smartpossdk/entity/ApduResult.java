/*
 * Carries an APDU answer across the binder as a Parcelable. The Parcel constructor reads data and
 * then sw, the order writeToParcel writes them, so the two must change together; a null data array
 * comes back as null.
 */
package com.evsavex.smartpossdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to an APDU: the response data and the status word (SW1 SW2, as 0x9000).
 */
public class ApduResult implements Parcelable {
    public byte[] data;
    /**
     * Holds both status bytes in one int: 0x90 0x00 reads as 0x9000.
     */
    public int sw;

    public ApduResult() {
    }

    protected ApduResult(Parcel in) {
        data = in.createByteArray();
        sw = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
        dest.writeInt(sw);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApduResult> CREATOR = new Creator<ApduResult>() {
        @Override
        public ApduResult createFromParcel(Parcel in) {
            return new ApduResult(in);
        }

        @Override
        public ApduResult[] newArray(int size) {
            return new ApduResult[size];
        }
    };
}
