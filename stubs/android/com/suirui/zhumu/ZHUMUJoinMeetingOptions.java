// Stand-in for the Zhumu meeting SDK (com.suirui.zhumu): options of joining a meeting (handed to the meeting screen).
package com.suirui.zhumu;

public class ZHUMUJoinMeetingOptions {
    public boolean no_invite;
    public boolean no_bottom_toolbar;
    public boolean no_titlebar;
    public int meeting_views_options;
}
