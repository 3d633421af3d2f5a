/*
 * An output buffer that card commands fill, sent across the binder. The Parcel constructor reads
 * len and then buffer, the order writeToParcel writes them.
 */
package com.evsavex.smartpossdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A byte buffer that a reader command fills: len bytes of buffer are valid.
 */
public class PosByteArray implements Parcelable {
    /**
     * Kept apart from buffer.length and not checked against it here; the tests expect it to equal
     * the number of bytes filled.
     */
    public int len;
    public byte[] buffer;

    public PosByteArray() {
    }

    protected PosByteArray(Parcel in) {
        len = in.readInt();
        buffer = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(len);
        dest.writeByteArray(buffer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PosByteArray> CREATOR = new Creator<PosByteArray>() {
        @Override
        public PosByteArray createFromParcel(Parcel in) {
            return new PosByteArray(in);
        }

        @Override
        public PosByteArray[] newArray(int size) {
            return new PosByteArray[size];
        }
    };
}
