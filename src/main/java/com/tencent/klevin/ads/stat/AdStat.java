/*
 * Keeps an ad's request, response and show timestamps, each set on its own by its setter, and
 * carries those three through a Parcel so the screen that shows the ad gets them. The web render
 * timing is created on first request and stays with this instance.
 */
package com.tencent.klevin.ads.stat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Timing of one ad: when it was requested, when its response came and when it was shown (epoch
 * milliseconds, 0 while unknown). Travels with the ad to its screen.
 */
public class AdStat implements Parcelable {
    private long requestTime;
    private long responseTime;
    private long showTime;
    /** Timing of the ad's web page where it has one (on this screen only, not parcelled). */
    private WebAdStat webAdStat;

    public AdStat() {
    }

    /**
     * Reads the three longs in the same order writeToParcel writes them. If one order changes
     * without the other, the values land in the wrong fields.
     */
    protected AdStat(Parcel in) {
        requestTime = in.readLong();
        responseTime = in.readLong();
        showTime = in.readLong();
    }

    public static final Creator<AdStat> CREATOR = new Creator<AdStat>() {
        @Override
        public AdStat createFromParcel(Parcel in) {
            return new AdStat(in);
        }

        @Override
        public AdStat[] newArray(int size) {
            return new AdStat[size];
        }
    };

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public void recordShowTime(long showTime) {
        this.showTime = showTime;
    }

    /**
     * Created on first use, so callers never get null. An instance rebuilt from a Parcel starts
     * with a new WebAdStat whose marks are all 0.
     */
    public WebAdStat getWebAdStat() {
        if (webAdStat == null) {
            webAdStat = new WebAdStat();
        }
        return webAdStat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(requestTime);
        dest.writeLong(responseTime);
        dest.writeLong(showTime);
    }
}
