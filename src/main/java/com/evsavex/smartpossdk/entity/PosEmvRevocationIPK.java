/*
 * A Parcelable key for one revocation entry. Its three strings are written and read in the order
 * rid, index, serial; both sides must keep that order, or the fields are swapped after a round
 * trip.
 */
package com.evsavex.smartpossdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the EMV issuer public key revocation list, keyed by RID, CA key index and certificate serial number (hex).
 */
public class PosEmvRevocationIPK implements Parcelable {
    /**
     * All three are hex text as given; nothing here checks their length or their digits, and any
     * of them may be null.
     */
    public String rid;
    public String index;
    public String serial;

    public PosEmvRevocationIPK() {
    }

    protected PosEmvRevocationIPK(Parcel in) {
        rid = in.readString();
        index = in.readString();
        serial = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rid);
        dest.writeString(index);
        dest.writeString(serial);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PosEmvRevocationIPK> CREATOR = new Creator<PosEmvRevocationIPK>() {
        @Override
        public PosEmvRevocationIPK createFromParcel(Parcel in) {
            return new PosEmvRevocationIPK(in);
        }

        @Override
        public PosEmvRevocationIPK[] newArray(int size) {
            return new PosEmvRevocationIPK[size];
        }
    };
}
