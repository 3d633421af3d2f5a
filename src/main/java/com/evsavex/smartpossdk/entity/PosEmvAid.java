/*
 * A Parcelable holder for one AID, sent across the binder and written and read as a single string,
 * which may be null.
 */
package com.evsavex.smartpossdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the EMV AID table, keyed by its AID (hex).
 */
public class PosEmvAid implements Parcelable {
    /**
     * Holds the hex text as given; nothing here checks its length or its digits.
     */
    public String aid;

    public PosEmvAid() {
    }

    protected PosEmvAid(Parcel in) {
        aid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PosEmvAid> CREATOR = new Creator<PosEmvAid>() {
        @Override
        public PosEmvAid createFromParcel(Parcel in) {
            return new PosEmvAid(in);
        }

        @Override
        public PosEmvAid[] newArray(int size) {
            return new PosEmvAid[size];
        }
    };
}
