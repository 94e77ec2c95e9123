package com.belnelia.idolclock.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 最近使用过的明星（StarList.DataBeanX.StarBean 的字段加上使用时间），每个明星一条
 */
public class UsedStarRing implements Parcelable {

    private int starId;
    private String name;
    private String head;
    private String default_head;
    private String background;
    private String default_background;
    private String source_name;
    private String default_source_name;
    private int set_head_id;
    private int set_background_id;
    private String create_time;
    private String lasttime;
    private int isset_sole;
    private long usedTime;

    public UsedStarRing() {
    }

    protected UsedStarRing(Parcel in) {
        starId = in.readInt();
        name = in.readString();
        head = in.readString();
        default_head = in.readString();
        background = in.readString();
        default_background = in.readString();
        source_name = in.readString();
        default_source_name = in.readString();
        set_head_id = in.readInt();
        set_background_id = in.readInt();
        create_time = in.readString();
        lasttime = in.readString();
        isset_sole = in.readInt();
        usedTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(starId);
        dest.writeString(name);
        dest.writeString(head);
        dest.writeString(default_head);
        dest.writeString(background);
        dest.writeString(default_background);
        dest.writeString(source_name);
        dest.writeString(default_source_name);
        dest.writeInt(set_head_id);
        dest.writeInt(set_background_id);
        dest.writeString(create_time);
        dest.writeString(lasttime);
        dest.writeInt(isset_sole);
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

    public int getStarId() {
        return starId;
    }

    public void setStarId(int starId) {
        this.starId = starId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getDefault_head() {
        return default_head;
    }

    public void setDefault_head(String default_head) {
        this.default_head = default_head;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getDefault_background() {
        return default_background;
    }

    public void setDefault_background(String default_background) {
        this.default_background = default_background;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getDefault_source_name() {
        return default_source_name;
    }

    public void setDefault_source_name(String default_source_name) {
        this.default_source_name = default_source_name;
    }

    public int getSet_head_id() {
        return set_head_id;
    }

    public void setSet_head_id(int set_head_id) {
        this.set_head_id = set_head_id;
    }

    public int getSet_background_id() {
        return set_background_id;
    }

    public void setSet_background_id(int set_background_id) {
        this.set_background_id = set_background_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public int getIsset_sole() {
        return isset_sole;
    }

    public void setIsset_sole(int isset_sole) {
        this.isset_sole = isset_sole;
    }

    public long getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(long usedTime) {
        this.usedTime = usedTime;
    }
}
