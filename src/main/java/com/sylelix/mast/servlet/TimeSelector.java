/*
 * Builds the HTML and inline script for a date picker: a hidden submit field plus year, month and
 * day text boxes, each with its own drop-down list. toCombo first writes the boxes, then one
 * drop-down per shown field. When an initial value is given, it also writes a script that fills
 * the boxes and calls timechg. The month and day lists never change, so the static block builds
 * them once into MONTH and DAY, and every call appends them as they are. Every element id is
 * inputid plus a ___year, ___month, ___day or ___root suffix, and the client-side handlers get
 * these ids as arguments.
 */
package com.sylelix.mast.servlet;

import com.sylelix.lang.TimeUtil;

import java.text.DecimalFormat;

public class TimeSelector {
	/**
	 * fields picks which boxes are shown: any value below 2 gives the year only, 2 adds month, and
	 * 3 or more adds day. Years are listed from end down to begin, so if begin is greater than end
	 * the list holds only the two fixed entries.
	 */
	public String toCombo(int begin,int end,int fields,String inputid,String initValue){
		// Pads years to four digits, e.g. 987 becomes 0987.
		DecimalFormat f = new DecimalFormat("0000");
		StringBuffer out = new StringBuffer(1024);
		// The outer div with id inputid___root holds every box and drop-down, and each trigger
		// passes that id to clickTimeTrigger.
		out.append("<div class=combo id=");  //年
			out.append(inputid);
			out.append("___root>");
		    out.append("\r\n");
			out.append("<input id=");
			out.append(inputid);
			out.append(" name=");
			out.append(inputid);
			out.append(" type=\"hidden\">");  //时间实际的提交按钮
				out.append("\r\n");
			out.append("<input id=");
			out.append(inputid);
			out.append("___year type=\"text\" maxlength=\"4\" onfocusout=\"checkYear('");
			out.append(inputid);
			out.append("');\" class=combo_control style=\"width:60px;\"><a class=drop HIDEFOCUS=\"true\" onclick=\"clickTimeTrigger('"); //年选择按钮
			out.append(inputid);
			out.append("___year','");
			out.append(inputid);
			out.append("___root');\"></a>");
		if(fields>=2) {
			out.append("<input id=");
			out.append(inputid);
			out.append("___month type=\"text\" readonly class=combo_control style=\"width:40px;\"><a class=drop HIDEFOCUS=\"true\" onclick=\"clickTimeTrigger('"); //月选择按钮
			out.append(inputid);
			out.append("___month','");
			out.append(inputid);
			out.append("___root');\"></a>");
		}
		if(fields>=3) {
			out.append("<input id=");
			out.append(inputid);
			out.append("___day type=\"text\" readonly class=combo_control style=\"width:40px;\"><a class=drop HIDEFOCUS=\"true\" onclick=\"clickTimeTrigger('"); //日选择按钮
			out.append(inputid);
			out.append("___day','");
			out.append(inputid);
			out.append("___root');\"></a>");
		}
		out.append("\r\n");
		out.append("<div id=");
		out.append(inputid);
		out.append("___year___dropdown class=hiddenbox style=\"left:0px;width:60px;height:260px;\" onclick=\"clickTimeItem('");
		out.append(inputid);
		out.append("___year');timechg('");
		out.append(inputid);
		out.append("');\">");
			out.append("\r\n");
		out.append("<div class=time><ul class=root>");
		    out.append("\r\n");
		// These two fixed entries always come before the years, whatever begin and end are: one
		// has an empty key, the other a fixed non-numeric key.
		out.append("<li class=item><a class=item href=\"javascript:\" key=\"\" title=\"cancel\">&nbsp;&nbsp;&nbsp;&nbsp;</a></li>");
		    out.append("\r\n");
		out.append("<li class=item><a class=item href=\"javascript:\" key=\"?   \" title=\"至今\">?&nbsp;&nbsp;&nbsp;</a></li>");
		    out.append("\r\n");
		for(int i=end;i>=begin;i--) {
			String value = f.format(i);
		    out.append("<li class=item><a class=item href=\"javascript:\" key=\"");
			out.append(value);
			out.append("\">");
			out.append(value);
			out.append("</a></li>");
		    out.append("\r\n");
		}
		out.append("</ul></div>");
		out.append("\r\n");
		out.append("</div>");
		out.append("\r\n");
		if(fields>=2) {
			out.append("<div id=");
			out.append(inputid);
			out.append("___month___dropdown class=hiddenbox style=\"left:80px;width:40px;height:260px;\" onclick=\"clickTimeItem('");
			out.append(inputid);
			out.append("___month');timechg('");
			out.append(inputid);
			out.append("');\">");
				out.append("\r\n");
			out.append(MONTH);
			out.append("</div>");
			out.append("\r\n");
		}
		if(fields>=3) {
			out.append("<div id=");
			out.append(inputid);
			out.append("___day___dropdown class=hiddenbox style=\"left:140px;width:50px;height:260px;\" onclick=\"clickTimeItem('");
			out.append(inputid);
			out.append("___day');timechg('");
			out.append(inputid);
			out.append("');\">");
				out.append("\r\n");
			out.append(DAY);
			out.append("</div>");
			out.append("\r\n");
		}
		out.append("</div>");
		out.append("\r\n");
		// A null or empty initValue writes no script, so the boxes start blank.
		if(initValue!=null && initValue.length()>0) {
			// The parsed array is read as a part count in is[0], followed by year, month and day
			// in is[1] to is[3].
			int[] is = TimeUtil.parse(initValue);
			if(is[0]>=1) {
				// A year of 9999 puts the same fixed key as the second list entry into the year
				// box, and month and day are then not filled.
				if(is[1]==9999) {
					out.append("<script>document.all.item(\"");out.append(inputid);out.append("___year\" ).value=\"?   \";");
				}
				else {
					out.append("<script>document.all.item(\"");out.append(inputid);out.append("___year\" ).value=\"");out.append(f.format(is[1]));out.append("\";");
					// Month is set only if the value has a month part, a month box is shown, and
					// the month is not 0; e.g. fields 1 with a full date sets only the year.
					if(is[0]>=2 && fields>=2 && is[2]!=0) {
						out.append("document.all.item(\"");out.append(inputid);out.append("___month\" ).value=\"");out.append(new DecimalFormat("00").format(is[2]));out.append("\";");
					}
					if(is[0]>=3 && fields>=3 && is[3]!=0) {
						out.append("document.all.item(\"");out.append(inputid);out.append("___day\" ).value=\"");out.append(new DecimalFormat("00").format(is[3]));out.append("\";");
					}
				}
			// timechg runs after the boxes are filled, and the script is written only when is[0]
			// is at least 1.
			out.append("timechg( \"");out.append(inputid);out.append("\" );</script>");
			out.append("\r\n");
			}
		}
		return out.toString();
	}

	/**
	 * Two-digit labels, so 7 becomes 07; the same text is used as key and label.
	 */
	private static DecimalFormat FORMAT = new DecimalFormat("00");
	private static String MONTH = "<div class=time><ul class=root>\r\n";
	private static String DAY = "<div class=time><ul class=root>\r\n";
	static {
		for(int i=1;i<=12;i++) {
			String value = FORMAT.format(i);
			MONTH += "<li class=item><a class=item href=\"javascript:\" key=\""+value+"\">"+value+"&nbsp;&nbsp;</a></li>";
			MONTH += "\r\n";
		}
		MONTH += "</ul></div>";
		MONTH += "\r\n";
		for(int i=1;i<=31;i++) {
			String value = FORMAT.format(i);
			DAY += "<li class=item><a class=item href=\"javascript:\" key=\""+value+"\">"+value+"&nbsp;&nbsp;</a></li>";
			DAY += "\r\n";
		}
		DAY += "</ul></div>";
		DAY += "\r\n";
	}
}
