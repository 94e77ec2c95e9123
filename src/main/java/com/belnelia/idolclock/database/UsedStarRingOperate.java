/*
 * Keeps one row per star, keyed by star_id, with what was last set for that star and a used_time
 * number. Both reads go through query, which sorts by used_time descending, so the largest
 * used_time comes first. saveUsedStarRing only inserts and updateUsedStarRing only rewrites, so
 * the caller must know whether the star already has a row; getUsedStarRingByStarID returns an
 * empty list when it has none.
 */
package com.belnelia.idolclock.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.belnelia.idolclock.data.UsedStarRing;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近使用的明星，每个明星一行
 */
public class UsedStarRingOperate {

    private static UsedStarRingOperate sInstance;

    private UsedStarRingOperate() {
    }

    public static synchronized UsedStarRingOperate getInstance() {
        if (sInstance == null) {
            sInstance = new UsedStarRingOperate();
        }
        return sInstance;
    }

    /**
     * 最近使用的在前
     */
    public List<UsedStarRing> getLastUsedStarRing() {
        // For example, rows with used_time 300, 100 and 200 come back in the order 300, 200, 100.
        return query(null, null);
    }

    public List<UsedStarRing> getUsedStarRingByStarID(int starID) {
        // The primary key on star_id means the list has at most one element.
        return query("star_id=?", new String[]{String.valueOf(starID)});
    }

    public void saveUsedStarRing(UsedStarRing usedStarRing) {
        // The insert result is ignored: for a star_id that is already stored, the insert is
        // rejected, the existing row stays as it was, and the caller gets no signal.
        DBOpenHelper.getDatabase().insert(DBOpenHelper.TABLE_USED_STAR_RING, null, toValues(usedStarRing));
    }

    public void updateUsedStarRing(UsedStarRing usedStarRing) {
        // Matches on getStarId(); the values also carry star_id, which only rewrites the same key.
        DBOpenHelper.getDatabase().update(DBOpenHelper.TABLE_USED_STAR_RING, toValues(usedStarRing),
                "star_id=?", new String[]{String.valueOf(usedStarRing.getStarId())});
    }

    private List<UsedStarRing> query(String selection, String[] args) {
        List<UsedStarRing> list = new ArrayList<>();
        // A null selection returns every row.
        Cursor c = DBOpenHelper.getDatabase().query(DBOpenHelper.TABLE_USED_STAR_RING, null, selection, args, null, null, "used_time DESC");
        try {
            while (c.moveToNext()) {
                UsedStarRing u = new UsedStarRing();
                u.setStarId(c.getInt(c.getColumnIndex("star_id")));
                u.setName(c.getString(c.getColumnIndex("name")));
                u.setHead(c.getString(c.getColumnIndex("head")));
                u.setDefault_head(c.getString(c.getColumnIndex("default_head")));
                u.setBackground(c.getString(c.getColumnIndex("background")));
                u.setDefault_background(c.getString(c.getColumnIndex("default_background")));
                u.setSource_name(c.getString(c.getColumnIndex("source_name")));
                u.setDefault_source_name(c.getString(c.getColumnIndex("default_source_name")));
                u.setSet_head_id(c.getInt(c.getColumnIndex("set_head_id")));
                u.setSet_background_id(c.getInt(c.getColumnIndex("set_background_id")));
                u.setCreate_time(c.getString(c.getColumnIndex("create_time")));
                u.setLasttime(c.getString(c.getColumnIndex("lasttime")));
                u.setIsset_sole(c.getInt(c.getColumnIndex("isset_sole")));
                u.setUsedTime(c.getLong(c.getColumnIndex("used_time")));
                list.add(u);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private ContentValues toValues(UsedStarRing u) {
        ContentValues v = new ContentValues();
        // Unlike the alarm tables, the key itself is written, because star_id comes from the
        // object and not from SQLite.
        v.put("star_id", u.getStarId());
        v.put("name", u.getName());
        v.put("head", u.getHead());
        v.put("default_head", u.getDefault_head());
        v.put("background", u.getBackground());
        v.put("default_background", u.getDefault_background());
        v.put("source_name", u.getSource_name());
        v.put("default_source_name", u.getDefault_source_name());
        v.put("set_head_id", u.getSet_head_id());
        v.put("set_background_id", u.getSet_background_id());
        v.put("create_time", u.getCreate_time());
        v.put("lasttime", u.getLasttime());
        v.put("isset_sole", u.getIsset_sole());
        v.put("used_time", u.getUsedTime());
        return v;
    }
}
