/*
 * Adds Parcelable support and a usage time to StarBean. Because the superclass fields are private,
 * writeToParcel reads them through getters and the Parcel constructor restores them through
 * setters. Both follow the same order: the thirteen StarBean fields first, then usedTime. A field
 * added to StarBean is lost on the round trip unless both methods gain it at the same position.
 */
package com.belnelia.idolclock.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 最近使用过的明星（StarList.DataBeanX.StarBean 的字段加上使用时间），每个明星一条；starId 即明星的 id
 */
public class UsedStarRing extends StarList.DataBeanX.StarBean implements Parcelable {

    private long usedTime;

    public UsedStarRing() {
    }

    protected UsedStarRing(Parcel in) {
        setId(in.readInt());
        setName(in.readString());
        setHead(in.readString());
        setDefault_head(in.readString());
        setBackground(in.readString());
        setDefault_background(in.readString());
        setSource_name(in.readString());
        setDefault_source_name(in.readString());
        setSet_head_id(in.readInt());
        setSet_background_id(in.readInt());
        setCreate_time(in.readString());
        setLasttime(in.readString());
        setIsset_sole(in.readInt());
        usedTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getName());
        dest.writeString(getHead());
        dest.writeString(getDefault_head());
        dest.writeString(getBackground());
        dest.writeString(getDefault_background());
        dest.writeString(getSource_name());
        dest.writeString(getDefault_source_name());
        dest.writeInt(getSet_head_id());
        dest.writeInt(getSet_background_id());
        dest.writeString(getCreate_time());
        dest.writeString(getLasttime());
        dest.writeInt(getIsset_sole());
        // Must stay the final write, matching the final readLong in the Parcel constructor.
        dest.writeLong(usedTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UsedStarRing> CREATOR = new Creator<UsedStarRing>() {
        @Override
        public UsedStarRing createFromParcel(Parcel in) {
            return new UsedStarRing(in);
        }

        @Override
        public UsedStarRing[] newArray(int size) {
            return new UsedStarRing[size];
        }
    };

    /**
     * An alias of the inherited id, so starId and id can never differ.
     */
    public int getStarId() {
        return getId();
    }

    public void setStarId(int starId) {
        setId(starId);
    }

    public long getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(long usedTime) {
        this.usedTime = usedTime;
    }
}
