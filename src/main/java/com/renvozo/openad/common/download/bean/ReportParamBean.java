/*
 * An empty Parcelable with no fields: it writes nothing and reads nothing, so an unparceled copy
 * is a bare instance. ParamBean parcels it as its report. The constructor is protected, so the
 * class itself and its package create instances through CREATOR.
 */
package com.renvozo.openad.common.download.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportParamBean implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected ReportParamBean(Parcel in) {
    }

    public static final Creator<ReportParamBean> CREATOR = new Creator<ReportParamBean>() {
        public ReportParamBean createFromParcel(Parcel in) {
            return new ReportParamBean(in);
        }

        public ReportParamBean[] newArray(int size) {
            return new ReportParamBean[size];
        }
    };
}
