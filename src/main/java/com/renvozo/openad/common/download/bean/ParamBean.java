/*
 * Carries one ad's download parameters: title, package name, URL, mode, two flags and a report
 * object, which AdDownloadManager reads. isValid requires all three strings to be non-empty and
 * mode to be non-zero. isPackageInstalled scans the installed-package list for the package name.
 * Only the strings, mode and report travel through a Parcel, so enabled and alreadyInstalled read
 * back as false.
 */
package com.renvozo.openad.common.download.bean;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvozo.openad.data.SdkContext;

import java.util.List;

public class ParamBean implements Parcelable {
    private String title;
    private String packageName;
    private String url;
    private int mode;
    private boolean enabled = false;
    private boolean alreadyInstalled = false;
    private ReportParamBean report;//保留用作上报的数据。
    /**
     * Both flags start false; callers set alreadyInstalled when the ad should open the app instead
     * of downloading it.
     */
    public ParamBean(String title, String packageName,
                     String url, int mode, ReportParamBean paramBean) {
        this.title = title;
        this.packageName = packageName;
        this.url = url;
        this.mode = mode;
        this.report = paramBean;
    }

    public static boolean isValid(ParamBean paramBean) {
        return paramBean != null && !TextUtils.isEmpty(paramBean.getUrl()) && !TextUtils.isEmpty(paramBean.getTitle()) &&
                !TextUtils.isEmpty(paramBean.getPackageName()) && paramBean.getMode() != 0;
    }

    public static boolean isPackageInstalled(ParamBean paramBean) {
        if (paramBean != null && !TextUtils.isEmpty(paramBean.getPackageName())) {
            // The list is subject to the platform's package visibility rules, so a package hidden
            // from this app counts as not installed.
            List<PackageInfo> packageInfoList = SdkContext.getInstance().getContext().getPackageManager().getInstalledPackages(0);
            if (packageInfoList != null && packageInfoList.size() > 0) {
                for (PackageInfo packageInfo : packageInfoList) {
                    if (packageInfo.packageName.equals(paramBean.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setReport(ReportParamBean report) {
        this.report = report;
    }

    public void setAlreadyInstalled(boolean alreadyInstalled) {
        this.alreadyInstalled = alreadyInstalled;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(packageName);
        dest.writeString(url);
        dest.writeInt(mode);
        // A null report is written as null and read back as null.
        dest.writeParcelable(report, 0);
    }

    /**
     * Must read fields in the same order writeToParcel writes them.
     */
    public ParamBean(Parcel in) {
        this.title = in.readString();
        this.packageName = in.readString();
        this.url = in.readString();
        this.mode = in.readInt();
        this.report = in.readParcelable(ReportParamBean.class.getClassLoader());
    }

    /**
     * The Parcel framework finds this through the field name CREATOR.
     */
    public static Parcelable.Creator<ParamBean> CREATOR = new Parcelable.Creator<ParamBean>() {
        public ParamBean createFromParcel(Parcel in) {
            return new ParamBean(in);
        }

        public ParamBean[] newArray(int size) {
            return new ParamBean[size];
        }
    };

    public ReportParamBean getReport() {
        return report;
    }
    public boolean isAlreadyInstalled() {
        return alreadyInstalled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
