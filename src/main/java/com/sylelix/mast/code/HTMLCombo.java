package com.sylelix.mast.code;

import com.sylelix.lang.TimeUtil;

import java.text.DecimalFormat;

/**
 * ClassName: HTMLCombo
 */

public class HTMLCombo {

	/**
	 * Two-digit pattern pads month and day numbers: 3 becomes "03", 12 stays "12".
	 */
	private static DecimalFormat FORMAT = new DecimalFormat("00");

	/**
	 * MONTH and DAY start from the same opening tags. The static block below appends the items and
	 * the closing tags once, when the class loads.
	 */
	private static String MONTH = "<div class=time><ul class=root>\r\n";

	private static String DAY = "<div class=time><ul class=root>\r\n";

	static {
		// Months 01 to 12, with the same padded value used as the key and as the visible text.
		for (int i = 1; i <= 12; i++) {
			String value = FORMAT.format(i);
			MONTH += "<li class=item><a class=item href=\"javascript:\" key=\""
				+ value + "\">" + value + "&nbsp;&nbsp;</a></li>";
			MONTH += "\r\n";
		}
		MONTH += "</ul></div>";
		MONTH += "\r\n";
		// Always lists 01 to 31 whatever the month, so a day list never depends on the chosen
		// month or year.
		for (int i = 1; i <= 31; i++) {
			String value = FORMAT.format(i);
			DAY += "<li class=item><a class=item href=\"javascript:\" key=\""
				+ value + "\">" + value + "&nbsp;&nbsp;</a></li>";
			DAY += "\r\n";
		}
		DAY += "</ul></div>";
		DAY += "\r\n";
	}

	/**
	 * <div class=combo id=${inputid}___root>
	 * <input id=${inputid} name=${inputid} value="${initValue}" type="hidden">
	 * <input id=${inputid}___info name=${inputid}___info value="${info}" title="${info}" type="text" readonly style="width:${inputWidth}px;" class=combo_control title="..."><a id=${inputid}___trigger class=drop  title="..." HIDEFOCUS="true" onclick="clickTrigger('${inputid}');"></a>
	 * <div id=${inputid}___dropdown class=hiddenbox style="width:${dropWidth}px;height:${dropHeight}px;" meth="showcombo" ct="${catalogid}" iv="${initValue}" loc="${url}"></div>
	 * </div>
	 *
	 * @param url value for loc="${url}"
	 * @param locator code library locator, used to interpret the initial value
	 * @param catalogid value for ct="${catalogid}"
	 * @param inputid id and name of the hidden input
	 * @param initValue initial code, may be null
	 * @param inputWidth value for <input.....style="width:${inputWidth}px;" >
	 * @param dropWidth value for <div .... style="width:${dropWidth}px;height:${dropHeight}px;"....>
	 * @param dropHeight
	 * @return the combo html
	 */
	public String codeToHtml(String url, CodeLibraryLocator locator, String catalogid, String inputid, String initValue, int inputWidth, int dropWidth, int dropHeight) {
		// Stays empty when interpretation throws, so the visible box is then blank.
		String info = "";
		// Any Throwable is swallowed here, including one from a null locator, so rendering always
		// continues.
		try {
			info = locator.getCodeLibrary().interpretCode(catalogid, initValue);
		} catch (Throwable ig) {
		}

		StringBuffer out = new StringBuffer(1024);
		String infoid = inputid + "___info";
		String triggerid = inputid + "___trigger";
		String divid = inputid + "___dropdown";
		// inputid is written unescaped and unquoted into ids and into the clickTrigger script
		// string. It must be a plain token with no spaces, quotes or '>'.
		out.append("<div class=combo id=" + inputid + "___root>");
		out.append("\r\n");
		out.append("<input id=");
		out.append(inputid);
		out.append(" name=");
		out.append(inputid);
		out.append(" value=\"");
		// escapeAttribute turns a null initValue into an empty value.
		out.append(escapeAttribute(initValue));
		out.append("\" type=\"hidden\">");
		out.append("\r\n");
		out.append("<input id=");
		out.append(infoid);
		out.append(" name=");
		out.append(infoid);
		out.append(" value=\"");
		out.append(escapeAttribute(info));
		out.append("\" title=\"");
		out.append(escapeAttribute(info));
		out.append("\" type=\"text\" readonly style=\"width:");
		out.append(inputWidth);
		out.append("px;\" class=combo_control title=\"请点击右边的接钮以进行选择\">");
		out.append("<a id=");
		out.append(triggerid);
		out.append(" class=drop  title=\"请点击这里以进行选择\" HIDEFOCUS=\"true\" onclick=\"clickTrigger('");
		out.append(inputid);
		out.append("');\"></a>");
		out.append("\r\n");
		out.append("<div id=");
		out.append(divid);
		out.append(" class=hiddenbox style=\"width:");
		out.append(dropWidth);
		out.append("px;height:");
		out.append(dropHeight);
		out.append("px;\" meth=\"showcombo\" ct=\"");
		out.append(escapeAttribute(catalogid));
		out.append("\" iv=\"");
		out.append(escapeAttribute(initValue));
		out.append("\" loc=\"");
		out.append(escapeAttribute(url));
		out.append("\"></div>");
		out.append("\r\n");
		out.append("</div>");
		out.append("\r\n");
		return out.toString();
	}

	/**
	 * <div class=combo id=${inputid}___root>
	 * <input id=${inputid} name=${inputid} type="hidden">
	 * <input id=${inputid}___year type="text" readonly class=combo_control style="width:60px;"><a class=drop HIDEFOCUS="true" onclick="clickTimeTrigger('${inputid}___year','${inputid}___root');"></a>
	 * <input id=${inputid}___month type="text" readonly class=combo_control style="width:60px;"><a class=drop HIDEFOCUS="true" onclick="clickTimeTrigger('${inputid}___month','${inputid}___root');"></a>
	 * <input id=${inputid}___day type="text" readonly class=combo_control style="width:60px;"><a class=drop HIDEFOCUS="true" onclick="clickTimeTrigger('${inputid}___day','${inputid}___root');"></a>
	 * <div id=${inputid}___year___dropdown class=hiddenbox style="left:0px;width:80px;height:220px;" onclick="clickTimeItem('${inputid}___year');timechg('${inputid}');">
	 * <div class=time><ul class=root>
	 * <!-- block begin name=year -->
	 * <li class=item><a class=item href="javascript:" key="${yearvalue}">${innerText}</a></li>
	 * <!-- block end -->
	 * </ul></div>
	 * </div>
	 * <div id=${inputid}___month___dropdown class=hiddenbox style="left:80px;width:80px;height:220px;" onclick="clickTimeItem('${inputid}___month');timechg('${inputid}');">
	 * <div class=time><ul class=root>
	 * <!-- block begin name=month -->
	 * <li class=item><a class=item href="javascript:" key="${monthvalue}">${innerText}</a></li>
	 * <!-- block end -->
	 * </ul></div>
	 * </div>
	 * <div id=${inputid}___day___dropdown class=hiddenbox style="left:160px;width:80px;height:220px;" onclick="clickTimeItem('${inputid}___day');timechg('${inputid}');">
	 * <div class=time><ul class=root>
	 * <!-- block begin name=day -->
	 * <li class=item><a class=item href="javascript:" key="${dayvalue}">${innerText}</a></li>
	 * <!-- block end -->
	 * </ul></div>
	 * </div>
	 * </div>
	 *
	 * <script>
	 * document.all.item("xxxxx___year" ).value="2005";
	 * document.all.item("xxxxx___month" ).value="06";
	 * document.all.item("xxxxx___day" ).value="30";
	 * timechg( "xxxxx" );
	 * </script>
	 *
	 * <script>
	 * document.all.item("xxxxx___year" ).value="?   ";
	 * timechg( "xxxxx" );
	 * </script>
	 *
	 * @param begin first year in the year list
	 * @param end last year in the year list
	 * @param fields year:1 ; month:2 ; day:3
	 * @param inputid id and name of the hidden input
	 * @param initValue initial date, may be null or empty
	 * @return the date combo html
	 */
	public String dateToHtml(int begin, int end, int fields, String inputid, String initValue) {
		// Four-digit year pattern: 805 becomes "0805", 2005 stays "2005".
		DecimalFormat format = new DecimalFormat("0000");

		StringBuffer out = new StringBuffer(1024);
		out.append("<div class=combo id=");
		out.append(inputid);
		out.append("___root>");
		out.append("\r\n");
		out.append("<input id=");
		out.append(inputid);
		out.append(" name=");
		out.append(inputid);
		out.append(" type=\"hidden\">");
		out.append("\r\n");
		out.append("<input id=");
		out.append(inputid);
		out.append("___year type=\"text\" readonly class=combo_control style=\"width:60px;\"><a class=drop HIDEFOCUS=\"true\" onclick=\"clickTimeTrigger('");
		out.append(inputid);
		out.append("___year','");
		out.append(inputid);
		out.append("___root');\"></a>");
		// fields 1 shows only the year, 2 adds the month and 3 or more adds the day. Any value
		// below 2 acts like 1.
		if (fields >= 2) {
			out.append("<input id=");
			out.append(inputid);
			out.append("___month type=\"text\" readonly class=combo_control style=\"width:60px;\"><a class=drop HIDEFOCUS=\"true\" onclick=\"clickTimeTrigger('");
			out.append(inputid);
			out.append("___month','");
			out.append(inputid);
			out.append("___root');\"></a>");
		}
		if (fields >= 3) {
			out.append("<input id=");
			out.append(inputid);
			out.append("___day type=\"text\" readonly class=combo_control style=\"width:60px;\"><a class=drop HIDEFOCUS=\"true\" onclick=\"clickTimeTrigger('");
			out.append(inputid);
			out.append("___day','");
			out.append(inputid);
			out.append("___root');\"></a>");
		}
		out.append("\r\n");
		out.append("<div id=");
		out.append(inputid);
		out.append("___year___dropdown class=hiddenbox style=\"left:0px;width:80px;height:220px;\" onclick=\"clickTimeItem('");
		out.append(inputid);
		out.append("___year');timechg('");
		out.append(inputid);
		out.append("');\">");
		out.append("\r\n");
		out.append("<div class=time><ul class=root>");
		out.append("\r\n");
		// The empty key clears the choice. The "?   " key is four characters, like a year, and is
		// the same value written for year 9999 below.
		out.append("<li class=item><a class=item href=\"javascript:\" key=\"\" title=\"cancel\">&nbsp;&nbsp;&nbsp;&nbsp;</a></li>");
		out.append("\r\n");
		out.append("<li class=item><a class=item href=\"javascript:\" key=\"?   \" title=\"至今\">?&nbsp;&nbsp;&nbsp;</a></li>");
		out.append("\r\n");
		// Years run from end down to begin. If begin is greater than end, only the two special
		// entries appear.
		for (int i = end; i >= begin; i--) {
			String value = format.format(i);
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
		if (fields >= 2) {
			out.append("<div id=");
			out.append(inputid);
			out.append("___month___dropdown class=hiddenbox style=\"left:80px;width:80px;height:220px;\" onclick=\"clickTimeItem('");
			out.append(inputid);
			out.append("___month');timechg('");
			out.append(inputid);
			out.append("');\">");
			out.append("\r\n");
			// The shared prebuilt MONTH list is appended, already closed with its ul and div tags.
			out.append(MONTH);
			out.append("</div>");
			out.append("\r\n");
		}
		if (fields >= 3) {
			out.append("<div id=");
			out.append(inputid);
			out.append("___day___dropdown class=hiddenbox style=\"left:160px;width:80px;height:220px;\" onclick=\"clickTimeItem('");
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

		// The preset script is emitted only for a non-empty initValue. Otherwise all boxes start
		// blank.
		if (initValue != null && initValue.length() > 0) {
			// The code reads vs[0] as the count of parsed parts and vs[1], vs[2], vs[3] as year,
			// month and day.
			int[] vs = TimeUtil.parse(initValue);
			if (vs[0] >= 1) {
				// Year 9999 selects the "?   " entry, and month and day are then never preset.
				if (vs[1] == 9999) {
					out.append("<script>document.all.item(\"" + inputid + "___year\" ).value=\"?   \";");
				} else {
					out.append("<script>document.all.item(\"" + inputid + "___year\" ).value=\"" + format.format(vs[1]) + "\";");
					// A month is preset only if it was parsed, is shown (fields at least 2) and is
					// not 0, so a zero month leaves its box blank.
					if (vs[0] >= 2 && fields >= 2 && vs[2] != 0) {
						out.append("document.all.item(\"" + inputid + "___month\" ).value=\"" + new DecimalFormat("00").format(vs[2]) + "\";");
					}
					if (vs[0] >= 3 && fields >= 3 && vs[3] != 0) {
						out.append("document.all.item(\"" + inputid + "___day\" ).value=\"" + new DecimalFormat("00").format(vs[3]) + "\";");
					}
				}
				// timechg runs after the boxes are set so that it sees the preset values.
				out.append("timechg( \"" + inputid + "\" );</script>");
				out.append("\r\n");
			}
		}

		return out.toString();
	}

	/**
	 * Null gives "". Each & < > " ' becomes an entity, for example a"b becomes a&quot;b, so values
	 * cannot end the quoted attribute.
	 */
	private static String escapeAttribute(String value) {
		if (value == null) {
			return "";
		}
		StringBuffer buf = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&#39;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	public static void main(String[] args) {
		// Prints a sample with years 1990 to 2009, all three fields and initValue "99999999".
		System.out.println(new HTMLCombo().dateToHtml(1990, 2009, 3, "time", "99999999"));
	}

}
