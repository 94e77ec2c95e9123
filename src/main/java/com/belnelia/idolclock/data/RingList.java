/*
 * Paged ringtone response. The list sits two levels down, so callers reach the RingBean entries
 * through getData().getData(). Every field is private and has no setter, so the values come only
 * from the parsed response.
 */
package com.belnelia.idolclock.data;

import java.util.List;

/**
 * 某个明星的铃声列表 (getRingtoneList), 分页
 */

public class RingList {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    /**
     * 一页数据
     */
    public static class DataBeanX {
        private List<RingBean> data;

        public List<RingBean> getData() {
            return data;
        }

        public static class RingBean {
            private int id;
            private String ringtonename;    //带扩展名, 如 早安.wav
            private String ringtonePath;
            private String headPath;
            private String nickname;    //上传者
            private int isset_sole;     //1 独家

            public int getId() {
                return id;
            }

            public String getRingtonename() {
                return ringtonename;
            }

            public String getRingtonePath() {
                return ringtonePath;
            }

            public String getHeadPath() {
                return headPath;
            }

            public String getNickname() {
                return nickname;
            }

            public int getIsset_sole() {
                return isset_sole;
            }
        }
    }
}
