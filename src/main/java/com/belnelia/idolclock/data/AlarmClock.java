/*
 * Parcelable alarm model that is passed in intent extras, for example from AlarmReceiver to
 * AlarmRingActivity under the key "alarm". The Parcel constructor reads fields in exactly the
 * order and types that writeToParcel writes them, with each boolean as a single byte. A new field
 * must therefore be added at the same position in both, or every later field is read wrongly. The
 * no-arg constructor leaves all numbers at 0, booleans false and strings null.
 */
package com.belnelia.idolclock.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 闹钟；id 为 0 表示尚未保存。weeks 用 java.util.Calendar 的星期数字，如 "2,3,4,5,6"，不重复为 null
 */
public class AlarmClock implements Parcelable {

    /**
     * AlarmReceiver compares this with the broadcast's alarm_id, and it is passed to
     * updateAlarmClock when a one-shot alarm is stopped.
     */
    private int id;
    /**
     * The ring page formats hour and minute together through MyUtil.formatTime.
     */
    private int hour;
    private int minute;
    private String repeat;
    /**
     * The ring page treats null and "" alike as not repeating.
     */
    private String weeks;
    private String tag;
    private boolean defaultTag;
    private boolean onOff;
    /**
     * The ring page divides this by 95 to get the player level. For example, 95 plays at 1.0 and 0
     * is silent.
     */
    private int volume;
    private boolean vibrate;
    private boolean nap;
    private int napInterval;
    private int napTimes;
    /**
     * A local file path. When it is empty or the file no longer exists, the ring page plays the
     * system default alarm tone.
     */
    private String ringUrl;
    private String ringName;
    private int ringID;
    private int ringPager;
    private String ringSourceName;
    private String starAvatar;
    private String starBackground;
    private int starID;
    private String starName;
    private boolean sole;

    public AlarmClock() {
    }

    protected AlarmClock(Parcel in) {
        id = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        // Parcel string reads and writes carry null, so null strings survive the round trip.
        repeat = in.readString();
        weeks = in.readString();
        tag = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        defaultTag = in.readByte() != 0;
        onOff = in.readByte() != 0;
        volume = in.readInt();
        vibrate = in.readByte() != 0;
        nap = in.readByte() != 0;
        napInterval = in.readInt();
        napTimes = in.readInt();
        ringUrl = in.readString();
        ringName = in.readString();
        ringID = in.readInt();
        ringPager = in.readInt();
        ringSourceName = in.readString();
        starAvatar = in.readString();
        starBackground = in.readString();
        starID = in.readInt();
        starName = in.readString();
        sole = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the same order as the Parcel constructor. Moving a line here without moving
        // its counterpart there corrupts every field after it.
        dest.writeInt(id);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeString(repeat);
        dest.writeString(weeks);
        dest.writeString(tag);
        dest.writeByte((byte) (defaultTag ? 1 : 0));
        dest.writeByte((byte) (onOff ? 1 : 0));
        dest.writeInt(volume);
        dest.writeByte((byte) (vibrate ? 1 : 0));
        dest.writeByte((byte) (nap ? 1 : 0));
        dest.writeInt(napInterval);
        dest.writeInt(napTimes);
        dest.writeString(ringUrl);
        dest.writeString(ringName);
        dest.writeInt(ringID);
        dest.writeInt(ringPager);
        dest.writeString(ringSourceName);
        dest.writeString(starAvatar);
        dest.writeString(starBackground);
        dest.writeInt(starID);
        dest.writeString(starName);
        dest.writeByte((byte) (sole ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * getParcelableExtra uses this static CREATOR to rebuild the object.
     */
    public static final Creator<AlarmClock> CREATOR = new Creator<AlarmClock>() {
        @Override
        public AlarmClock createFromParcel(Parcel in) {
            return new AlarmClock(in);
        }

        @Override
        public AlarmClock[] newArray(int size) {
            // Used when an array of alarms is unparcelled. The entries start as null.
            return new AlarmClock[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    /**
     * AlarmRingActivity.stopAlarm uses whether this is empty to decide between re-arming the alarm
     * and switching it off.
     */
    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isDefaultTag() {
        return defaultTag;
    }

    public void setDefaultTag(boolean defaultTag) {
        this.defaultTag = defaultTag;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isNap() {
        return nap;
    }

    public void setNap(boolean nap) {
        this.nap = nap;
    }

    public int getNapInterval() {
        return napInterval;
    }

    public void setNapInterval(int napInterval) {
        this.napInterval = napInterval;
    }

    public int getNapTimes() {
        return napTimes;
    }

    public void setNapTimes(int napTimes) {
        this.napTimes = napTimes;
    }

    public String getRingUrl() {
        return ringUrl;
    }

    public void setRingUrl(String ringUrl) {
        this.ringUrl = ringUrl;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public int getRingID() {
        return ringID;
    }

    public void setRingID(int ringID) {
        this.ringID = ringID;
    }

    public int getRingPager() {
        return ringPager;
    }

    public void setRingPager(int ringPager) {
        this.ringPager = ringPager;
    }

    public String getRingSourceName() {
        return ringSourceName;
    }

    public void setRingSourceName(String ringSourceName) {
        this.ringSourceName = ringSourceName;
    }

    public String getStarAvatar() {
        return starAvatar;
    }

    public void setStarAvatar(String starAvatar) {
        this.starAvatar = starAvatar;
    }

    public String getStarBackground() {
        return starBackground;
    }

    public void setStarBackground(String starBackground) {
        this.starBackground = starBackground;
    }

    public int getStarID() {
        return starID;
    }

    public void setStarID(int starID) {
        this.starID = starID;
    }

    public String getStarName() {
        return starName;
    }

    public void setStarName(String starName) {
        this.starName = starName;
    }

    public boolean isSole() {
        return sole;
    }

    public void setSole(boolean sole) {
        this.sole = sole;
    }
}
