/*
 * Pairs a KSN with the data a DUKPT command produced and sends them across the binder as a
 * Parcelable. The Parcel constructor reads ksn and then data, the order writeToParcel writes them;
 * changing one order without the other swaps the two arrays.
 */
package com.evsavex.smartpossdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The KSN of a DUKPT key group and the data a DUKPT command computed with it.
 */
public class DukptInfo implements Parcelable {
    private byte[] ksn;
    private byte[] data;

    public DukptInfo() {
    }

    protected DukptInfo(Parcel in) {
        ksn = in.createByteArray();
        data = in.createByteArray();
    }

    /**
     * Returns the stored array itself, and the setters store the caller's array, so a change made
     * on either side shows in the object.
     */
    public byte[] getKsn() {
        return ksn;
    }

    public void setKsn(byte[] ksn) {
        this.ksn = ksn;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(ksn);
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DukptInfo> CREATOR = new Creator<DukptInfo>() {
        @Override
        public DukptInfo createFromParcel(Parcel in) {
            return new DukptInfo(in);
        }

        @Override
        public DukptInfo[] newArray(int size) {
            return new DukptInfo[size];
        }
    };
}
