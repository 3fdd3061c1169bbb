/*
 * Immutable ad record that decodes the server's Base64 html once, in its public constructor, and
 * can pass between components as a Parcelable.
 */
package com.belvovik.mobileads.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * One ad as the server sent it. The server sends the html Base64-encoded; it is kept decoded.
 */
public final class AdInfo implements Parcelable {

    public final String url;
    public final String html;
    public final int refreshRate;
    public final boolean isVideo;

    public AdInfo(String url, String encodedHtml, int refreshRate, boolean isVideo) {
        // A null html stays null; invalid Base64 makes Base64.decode throw
        // IllegalArgumentException from this constructor.
        this(url, refreshRate, isVideo, encodedHtml == null ? null
                : new String(Base64.decode(encodedHtml, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    private AdInfo(String url, int refreshRate, boolean isVideo, String html) {
        this.url = url;
        this.html = html;
        this.refreshRate = refreshRate;
        this.isVideo = isVideo;
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            // Reads fields in the order writeToParcel writes them and uses the private
            // constructor, so the already decoded html is not decoded a second time.
            return new AdInfo(in.readString(), in.readInt(), in.readByte() != 0, in.readString());
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(refreshRate);
        // The boolean is stored as one byte, 1 or 0.
        dest.writeByte(isVideo ? (byte) 1 : (byte) 0);
        dest.writeString(html);
    }
}
