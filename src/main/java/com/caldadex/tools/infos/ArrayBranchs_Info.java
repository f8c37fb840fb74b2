/*
 * Wraps an ArrayList of BranchsInfo so the whole list can travel as one Parcelable. writeToParcel
 * writes it with writeTypedList and the Parcel constructor reads it back with createTypedArrayList
 * through BranchsInfo.CREATOR. The two calls must stay paired, and element order is kept.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ArrayBranchs_Info implements Parcelable {

    private ArrayList<BranchsInfo> branchsArray;

    public ArrayBranchs_Info(ArrayList<BranchsInfo> branchsArray) {
        this.branchsArray = branchsArray;
    }

    public ArrayList<BranchsInfo> getBranchsArray() {
        return branchsArray;
    }

    public void setBranchsArray(ArrayList<BranchsInfo> branchsArray) {
        this.branchsArray = branchsArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // For a null list, writeTypedList writes a marker, and createTypedArrayList then returns
        // null instead of an empty list.
        parcel.writeTypedList(branchsArray);
    }

    public static final Parcelable.Creator<ArrayBranchs_Info> CREATOR
            = new Parcelable.Creator<ArrayBranchs_Info>() {
        public ArrayBranchs_Info createFromParcel(Parcel in) {
            return new ArrayBranchs_Info(in);
        }

        public ArrayBranchs_Info[] newArray(int size) {
            return new ArrayBranchs_Info[size];
        }
    };

    protected ArrayBranchs_Info(Parcel in) {
        // Each element is rebuilt through BranchsInfo.CREATOR, so it depends on BranchsInfo's own
        // write and read order staying aligned.
        branchsArray = in.createTypedArrayList(BranchsInfo.CREATOR);
    }
}
