/*
 * A Gson-mapped record of an item issued for a stock. Several JSON keys are renamed onto shorter
 * fields by SerializedName. getTime turns the issue date into a display string with a relative-day
 * suffix.
 */
package com.cyvivio.app.main.market.feature.entity;

import app.util2.DateTimeUtils;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AfsaRecord {
    public int id;
    public int agentId;
    public int type;

    @SerializedName("stockCode")
    public String code;
    @SerializedName("stockName")
    public String name;
    @SerializedName("stockMarket")
    public int market;

    @SerializedName("content")
    public String desc;
    public String title;

    @SerializedName("issueDate")
    public String time;

    @SerializedName("stockIncrease")
    public double maxPct;
    public double stockChangePct;
    /**
     * Starts as NaN, unlike the other doubles, which default to 0, so a record whose JSON lacks
     * this value keeps NaN.
     */
    public double stockLastClose = Double.NaN;
    public String createDate;

    public String orgCode;
    public String twName;
    public String twDesc;

    public String pdfUrl;

    /**
     * Days are whole days from integer division by 86,400,000 ms. Under one day, future times
     * included, gets the today suffix. Exactly 1 gets yesterday, 2 to 10 get "N日前", and over 10
     * get the bare date. Issued 49 hours ago gives days = 2 and "… 2日前". Any parse or format
     * failure returns the raw time string.
     */
    public String getTime() {
        try {
            long v = DateTimeUtils.parseDateTime(time);
            long today = new Date().getTime();
            long days = (today - v) / (24 * 60 * 60 * 1000);

            // A new formatter per call, because SimpleDateFormat is not thread-safe.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
            String day = simpleDateFormat.format(new Date(v));

            if (days < 1) {
                return day + " 今日";
            } else if (days == 1) {
                return day + " 昨天";
            } else if (days > 10) {
                return day;
            }
            return day + " " + days + "日前";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }
}
