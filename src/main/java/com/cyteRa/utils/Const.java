/*
 * Holds alarm delays in milliseconds, each paired with a flag key string, plus string keys for
 * play and start counts and for rate and unlock dialog flags.
 */
package com.cyteRa.utils;

public class Const {

    /**
     * One day is 1000*60*60*24 = 86,400,000 ms. The largest value here, 14 days, is 1,209,600,000,
     * which still fits below the int maximum of 2,147,483,647.
     */
    public static final int ALARM_DAY1 = 1 * 1000 * 60 * 60 * 24;
    public static final String ALARM_DAY1_FLAG = "alarm_day1";

    public static final int ALARM_DAY2 = 2 * 1000 * 60 * 60 * 24;
    public static final String ALARM_DAY2_FLAG = "alarm_day2";

    public static final int ALARM_DAY3 = 3 * 1000 * 60 * 60 * 24;
    public static final String ALARM_DAY3_FLAG = "alarm_day3";

    public static final int ALARM_DAY5 = 5 * 1000 * 60 * 60 * 24;
    public static final String ALARM_DAY5_FLAG = "alarm_day5";

    public static final int ALARM_DAY7 = 7 * 1000 * 60 * 60 * 24;
    public static final String ALARM_DAY7_FLAG = "alarm_day7";

    public static final int ALARM_DAY14 = 14 * 1000 * 60 * 60 * 24;
    public static final String ALARM_DAY14_FLAG = "alarm_day14";

    /**
     * Plain string keys; nothing in this class reads or writes them.
     */
    public static final String APP_PLAYS_COUNT = "plays_count";
    public static final String APP_START_COUNT = "app_count";
    public static final String SHOW_RATE_DIALOG = "show_rate";
    public static final String SHOW_RATE_PLAYS_DIALOG = "show_rate_plays";
    public static final String SHOW_UNLOCK_FREE_CAKE = "show_unlock_cheese";

}
