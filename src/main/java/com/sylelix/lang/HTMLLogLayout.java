/*
 * Extends the log4j HTML layout to write each logging event as one HTML table row, plus a second,
 * full-width row with the stack trace when the event carries a throwable. getHeader writes the
 * document head, the style sheet, a session start line and the header row of a five-column table;
 * format supplies the rows that go into that table. The header is built once and reused, so the
 * title and the start time it shows are fixed at the first call.
 */
package com.sylelix.lang;

import java.util.Date;

import org.apache.log4j.HTMLLayout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class HTMLLogLayout extends HTMLLayout {
	
	/**
	 * Cache for the header text; null until getHeader first runs, then kept for the life of the
	 * layout.
	 */
	private String HEADER = null;
	
	/**
	 * Builds the Time, Thread, Level, Category and Message cells in that order, which matches the
	 * five th cells in getHeader.
	 */
	public String format(LoggingEvent event) {
		StringBuffer out = new StringBuffer("<tr>\r\n<td>");
		// The Time cell shows milliseconds since the log session started, then the wall-clock
		// time: an event at 1250 with a start time of 1000 gives "250 [yyyy-MM-dd HH:mm:ss.SSS]".
		out.append(event.timeStamp - LoggingEvent.getStartTime());
		out.append(new StringBuffer(" [")
			.append(TimeUtil.format(new Date(event.timeStamp), "yyyy-MM-dd HH:mm:ss.SSS"))
			.toString());
		out.append("]</td>\r\n<td title=\"");
		// String.valueOf turns a null thread name into "null", so the tooltip is always built.
		out.append(StringEscaper.escapeHtml(
			new StringBuffer(String.valueOf(event.getThreadName())).append(" thread").toString(), true));
		out.append("\">");
		out.append(StringEscaper.escapeHtml(event.getThreadName(), true));
		out.append("</td>\r\n");

		out.append("<td title=\"Level\">");
		out.append(getLevelFont(event.getLevel()));
		out.append(event.getLevel());
		out.append("</font></td>\r\n");

		out.append("<td title=\"");
		out.append(event.getLoggerName());
		out.append(" category\">");
		out.append(event.getLoggerName());
		out.append("</td>\r\n<td title=\"Message\">");
		out.append(StringEscaper.escapeHtml(event.getRenderedMessage(), true));
		out.append("</td></tr>\r\n");

		// A throwable adds a separate row; colspan 5 makes it span all columns of the table.
		ThrowableInformation info = event.getThrowableInformation();
		if (info != null) {
			String[] rep = info.getThrowableStrRep();
			out.append("<tr><td bgcolor=\"#fff3f7\" style=\"font-size:10pt;\" colspan=\"5\">");
			// Stack trace lines go on separate indented lines; an empty or missing trace still
			// emits a non-breaking space so the row is not empty.
			if (rep != null && rep.length > 0) {
				out.append(StringEscaper.escapeHtml(rep[0], true));
				for (int i = 1; i < rep.length; i++) {
					out.append("\r\n<br>&nbsp;&nbsp;&nbsp;&nbsp;");
					out.append(StringEscaper.escapeHtml(rep[i], true));
				}
			} else {
				out.append("&nbsp;");
			}
			out.append("</td></tr>\r\n");
		}
		return out.toString();
	}

	/**
	 * WARN, ERROR and FATAL share one colour, and INFO and any level not listed share black.
	 */
	private String getLevelFont(Level level) {
		if (Level.DEBUG.equals(level)) {
			return "<font color=\"#339933\">";
		} else if (Level.INFO.equals(level)) {
			return "<font color=\"#000000\">";
		} else if (Level.WARN.equals(level)) {
			return "<font color=\"#993300\">";
		} else if (Level.ERROR.equals(level)) {
			return "<font color=\"#993300\">";
		} else if (Level.FATAL.equals(level)) {
			return "<font color=\"#993300\">";
		} else {
			return "<font color=\"#000000\">";
		}
	}

	/**
	 * Synchronized, so concurrent first calls cannot interleave while the field is being filled.
	 */
	public synchronized String getHeader() {
		if (HEADER != null) {
			return HEADER;
		}

		HEADER = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">";
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n<html>").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n<head>").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER))
			.append("\r\n<title>").append(getTitle()).append("</title>").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n<style type=\"text/css\">").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n<!--").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER))
			.append("\r\nbody, table {font-family: 宋体,arial,sans-serif; font-size: 10pt;}").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append(
			"\r\nth {background: #c9dae7; color: #000000; text-align: left;} tr {background: #ffffff; color: #000000; text-align: left;}").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n-->").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n</style>").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n</head>").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER))
			.append("\r\n<body bgcolor=\"#FFFFFF\" topmargin=\"6\" leftmargin=\"6\">").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n<hr size=\"1\" noshade>").toString();
		// The start time comes from LoggingEvent.getStartTime, the same base format uses for its
		// elapsed times.
		HEADER = new StringBuffer(String.valueOf(HEADER))
				.append("\r\nLog session start time ")
				.append(TimeUtil.format(new Date(LoggingEvent.getStartTime()), "yyyy-MM-dd HH:mm:ss.SSS"))
				.append("<br>").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n<br>").toString();
		// The table is left open here; the rows from format go into it.
		HEADER = new StringBuffer(String.valueOf(HEADER)).append(
			"\r\n<table cellspacing=\"1\" cellpadding=\"3\" border=\"0\" BGCOLOR=\"#899aa7\" width=\"100%\">")
			.toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n<tr>").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n<th>Time</th>").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n<th>Thread</th>").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n<th>Level</th>").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n<th>Category</th>").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n<th>Message</th>").toString();
		HEADER = new StringBuffer(String.valueOf(HEADER)).append("\r\n</tr>").toString();
		return HEADER;
	}

}
