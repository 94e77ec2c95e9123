/*
 * A title-and-content pair with no setters. SettingActivity builds one per help entry and hands
 * the list to UseHelpListAdapter.
 */
package com.belnelia.idolclock.data;

/**
 * 使用帮助条目
 */
public class UseHelpBean {

    private String title;
    private String content;

    public UseHelpBean(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
