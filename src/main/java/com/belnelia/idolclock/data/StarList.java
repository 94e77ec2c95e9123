/*
 * Paged star response with the same two-level nesting as RingList, so getData().getData() yields
 * the StarBean entries. Unlike RingBean, StarBean has a setter for every field. UsedStarRing
 * extends StarBean and relies on these setters to restore all thirteen fields when it is
 * unparcelled.
 */
package com.belnelia.idolclock.data;

import java.util.List;

/**
 * 明星列表 (getStarList), 分页
 */

public class StarList {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    /**
     * 一页数据
     */
    public static class DataBeanX {
        private List<StarBean> data;

        public List<StarBean> getData() {
            return data;
        }

        /**
         * Not Parcelable itself. A StarBean travels as a Parcelable only by being copied into a
         * UsedStarRing.
         */
        public static class StarBean {
            /**
             * Also serves as UsedStarRing's star id, since its getStarId and setStarId read and
             * write this field.
             */
            private int id;
            private String name;
            /**
             * head, background and source_name each have a default_ counterpart, and this class
             * does not choose between them.
             */
            private String head;
            private String default_head;
            private String background;
            private String default_background;
            private String source_name;
            private String default_source_name;
            private int set_head_id;
            private int set_background_id;
            /**
             * create_time and lasttime are kept as raw strings, and no date parsing happens here.
             */
            private String create_time;
            private String lasttime;
            /**
             * An int rather than a boolean, so a value that is never set stays 0.
             */
            private int isset_sole;   //1 独家

            public int getId() {
                return id;
            }

            /**
             * The setters also let UsedStarRing restore these private fields from a Parcel,
             * because a subclass cannot assign them directly.
             */
            public void setId(int id) {
                this.id = id;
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
        }
    }
}
