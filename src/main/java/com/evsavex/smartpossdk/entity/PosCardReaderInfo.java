/*
 * Carries a card's UID and ATR across the binder as a Parcelable. The Parcel constructor reads uid
 * and then atr, the order writeToParcel writes them, so the two must stay in step.
 */
package com.evsavex.smartpossdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a reader tells of the card in it: its UID and its ATR.
 */
public class PosCardReaderInfo implements Parcelable {
    /**
     * Both arrays stay null when the empty constructor is used and nothing fills them.
     */
    public byte[] uid;
    public byte[] atr;

    public PosCardReaderInfo() {
    }

    protected PosCardReaderInfo(Parcel in) {
        uid = in.createByteArray();
        atr = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(uid);
        dest.writeByteArray(atr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PosCardReaderInfo> CREATOR = new Creator<PosCardReaderInfo>() {
        @Override
        public PosCardReaderInfo createFromParcel(Parcel in) {
            return new PosCardReaderInfo(in);
        }

        @Override
        public PosCardReaderInfo[] newArray(int size) {
            return new PosCardReaderInfo[size];
        }
    };
}
