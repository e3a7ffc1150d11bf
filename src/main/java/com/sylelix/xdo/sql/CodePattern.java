/*
 * Looks for a 参见 reference followed by bracketed text and, when found, stores a code and name pair
 * under the APPENDIX_CODE key of the given properties. Bracket styles are tried in a fixed order
 * (《》, <>, [], (), {}), and the first style whose pattern matches the whole text is the one used.
 * Null or empty text, or a null target, leaves nothing set.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.StringUtil;

import java.util.Properties;

/**
 * @描述: 编码属性模式
 */
public class CodePattern implements Pattern {

	/**
	 * 构造方法
	 */
	public CodePattern() {
	}

	public void parse(String text, Properties appendix) {
		if (text == null || text.length() == 0)
			return;
		if (appendix == null)
			return;
		String[] codeAry = null;
		//匹配模式:参见代码{名称}，括号可为《》、<>、[]、()、{}
		if (text.matches(".*参见.*《.*》.*")) {
			int start = text.indexOf("参见");
			int end = text.indexOf("》");
			// end is the first closing bracket anywhere in the text, so if that bracket comes
			// before 参见 the text is ignored.
			if (start >= end)
				return;
			// The slice starts just past the two-character 参见 and stops before the closing
			// bracket, but still holds the opening one, which is among the split delimiters.
			codeAry = StringUtil.split(text.substring(start + 2, end), "  《》");
		}
		else if (text.matches(".*参见.*<.*>.*")) {
			int start = text.indexOf("参见");
			int end = text.indexOf(">");
			if (start >= end)
				return;
			codeAry = StringUtil.split(text.substring(start + 2, end), "  <>");
		}
		else if (text.matches(".*参见.*\\[.*\\].*")) {
			int start = text.indexOf("参见");
			int end = text.indexOf("]");
			if (start >= end)
				return;
			codeAry = StringUtil.split(text.substring(start + 2, end), "  []");
		}
		else if (text.matches(".*参见.*\\(.*\\).*")) {
			int start = text.indexOf("参见");
			int end = text.indexOf(")");
			if (start >= end)
				return;
			codeAry = StringUtil.split(text.substring(start + 2, end), "  ()");
		}
		else if (text.matches(".*参见.*\\{.*\\}.*")) {
			int start = text.indexOf("参见");
			int end = text.indexOf("}");
			if (start >= end)
				return;
			codeAry = StringUtil.split(text.substring(start + 2, end), "  {}");
		}
		// Fewer than two pieces gives nothing to pair; otherwise the first two pieces are trimmed
		// and joined with a colon.
		if (codeAry == null || codeAry.length < 2)
			return;

		appendix.setProperty(SQLEntityProperty.APPENDIX_CODE, new StringBuffer(codeAry[0].trim()).append(":").append(codeAry[1].trim()).toString());
	}

	/**
	 * 单元测试方法｡
	 * @param args - 命令参数
	 */
	public static void main(String[] args) {
		Properties p = new Properties();
		new CodePattern().parse("as参见GB_T2260{中华人民共和国行政区划代码}顶替", p);

		System.out.println(p);
	}
}
