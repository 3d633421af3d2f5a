/*
 * A Parcelable holder for one exception-file PAN, sent across the binder as a single string that
 * may be null.
 */
package com.evsavex.smartpossdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the EMV exception file, keyed by PAN.
 */
public class PosEmvExceptionFile implements Parcelable {
    /**
     * The PAN is kept as text exactly as given; nothing here checks its digits or its length.
     */
    public String pan;

    public PosEmvExceptionFile() {
    }

    protected PosEmvExceptionFile(Parcel in) {
        pan = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pan);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PosEmvExceptionFile> CREATOR = new Creator<PosEmvExceptionFile>() {
        @Override
        public PosEmvExceptionFile createFromParcel(Parcel in) {
            return new PosEmvExceptionFile(in);
        }

        @Override
        public PosEmvExceptionFile[] newArray(int size) {
            return new PosEmvExceptionFile[size];
        }
    };
}
