/*
 * A Parcelable key for one CA public key entry. Its two strings are written and read in the order
 * rid, then index, so both sides must change together or the fields swap.
 */
package com.evsavex.smartpossdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the EMV CA public key table, keyed by RID and key index (hex).
 */
public class PosEmvCapk implements Parcelable {
    /**
     * Both are hex text as given; nothing here checks their length or their digits, and either may
     * be null.
     */
    public String rid;
    public String index;

    public PosEmvCapk() {
    }

    protected PosEmvCapk(Parcel in) {
        rid = in.readString();
        index = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rid);
        dest.writeString(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PosEmvCapk> CREATOR = new Creator<PosEmvCapk>() {
        @Override
        public PosEmvCapk createFromParcel(Parcel in) {
            return new PosEmvCapk(in);
        }

        @Override
        public PosEmvCapk[] newArray(int size) {
            return new PosEmvCapk[size];
        }
    };
}
