/*
 * Carries a link through Android parcels. It keeps both the URI it was built from and a converted
 * URI, plus the scheme, host, port, path and query read from the converted one. writeToParcel and
 * the Parcel constructor must list the fields in the same order, because the reader takes values
 * back purely by position.
 */
package com.renvozo.schemetransfer;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.schemetransfer.util.UriUtils;

public class SchemeEntity implements Parcelable {

    public Uri mUri;
    public Uri mOriginUri;
    public String mScheme;
    public String mHost;
    public int mPort;
    public String mPath;
    public String mQuery;

    public SchemeEntity(Uri origin) {
        // A null origin leaves both URIs null and the parts at their defaults, port 0 and null
        // strings; otherwise every part comes from the converted URI, and getPort gives -1 when
        // there is no port.
        mUri = mOriginUri = origin;

        if (mOriginUri != null) {
            mUri = UriUtils.transformMTECScheme(mOriginUri);
            mScheme = mUri.getScheme();
            mHost = mUri.getHost();
            mPort = mUri.getPort();
            mPath = mUri.getPath();
            mQuery = mUri.getQuery();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mUri, flags);
        dest.writeParcelable(this.mOriginUri, flags);
        dest.writeString(this.mScheme);
        dest.writeString(this.mHost);
        dest.writeInt(this.mPort);
        dest.writeString(this.mPath);
        dest.writeString(this.mQuery);
    }

    protected SchemeEntity(Parcel in) {
        this.mUri = in.readParcelable(Uri.class.getClassLoader());
        this.mOriginUri = in.readParcelable(Uri.class.getClassLoader());
        this.mScheme = in.readString();
        this.mHost = in.readString();
        this.mPort = in.readInt();
        this.mPath = in.readString();
        this.mQuery = in.readString();
    }

    public static final Parcelable.Creator<SchemeEntity> CREATOR = new Parcelable.Creator<SchemeEntity>() {
        @Override
        public SchemeEntity createFromParcel(Parcel source) {
            return new SchemeEntity(source);
        }

        @Override
        public SchemeEntity[] newArray(int size) {
            return new SchemeEntity[size];
        }
    };
}
