/*
 * Finds a date-time format written in CCYY-style notation inside free text and rewrites it with
 * the letters yyyy, dd, HH, ss and SSS. The result is stored in the output properties under
 * SQLEntityProperty.APPENDIX_TIME.
 */
package com.sylelix.xdo.sql;

import java.util.Properties;
import java.util.regex.Matcher;

public class TimePattern implements Pattern {

    public TimePattern() {
    }

    public void parse(String input, Properties output) {
        if (input == null || input.length() == 0 || output == null) {
            return;
        }

        String out = "";

        String pat = "CCYY|ccyy|MM|DD|dd|\\-|:|\\.|_| |HH|hh|mm|SS|ss|000";
        // Written out in full because the simple name Pattern here means the interface this class
        // implements.
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(pat);
        Matcher matcher = pattern.matcher(input);

        String group;
        int end = -1;

        // Example: in text ending CCYY-MM-DD hh:mm:ss.000 ) every token from CCYY up to the space
        // before the bracket matches, building yyyy-MM-dd HH:mm:ss.SSS followed by a space.
        while (matcher.find()) {
            // Once the year is found, the first gap in the token run ends the pattern.
            if (out.indexOf("yyyy") >= 0 && matcher.start() != end) {
                break;
            }
            end = matcher.end();
            group = matcher.group();
            if ("CCYY".equalsIgnoreCase(group)) {
                out = new StringBuffer(out).append("yyyy").toString();
            } else if ("DD".equalsIgnoreCase(group)) {
                out = new StringBuffer(out).append("dd").toString();
            } else if ("HH".equalsIgnoreCase(group)) {
                out = new StringBuffer(out).append("HH").toString();
            } else if ("SS".equalsIgnoreCase(group)) {
                out = new StringBuffer(out).append("ss").toString();
            } else if ("000".equalsIgnoreCase(group)) {
                out = new StringBuffer(out).append("SSS").toString();
            } else {
                out = new StringBuffer(out).append(group).toString();
            }
        }

        int index = out.indexOf("yyyy");
        if (index >= 0) {
            // Tokens matched before the year are cut off, as are trailing separators, so the
            // example stores yyyy-MM-dd HH:mm:ss.SSS; text without a year stores nothing.
            output.setProperty(SQLEntityProperty.APPENDIX_TIME, out.substring(index).replaceAll("[\\-:._ ]+$", ""));
        }
    }

    public static void main(String[] args) {
        Properties p = new Properties();
        new TimePattern().parse("该记录最近一次被修改时的时间（格式：CCYY-MM-DD hh:mm:ss.000 )", p);
        System.out.println(p);
    }
}
