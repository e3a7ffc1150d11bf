package com.sylelix.lang;

import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class StringUtil {

	/**
	 * Convert a string to Table form.
	 * 
	 * @param input
	 * @param delimiter
	 * @param line
	 * @return String
	 */
	public static final String toTable(String input, String delimiter, int line) {
		return toTable(input, delimiter, line, "");
	}

	/**
	 * Convert a string to Table form.
	 * 
	 * @param input
	 * @param delimiter
	 * @param line
	 * @param prefix
	 * @return String
	 */
	public static final String toTable(String input, String delimiter, int line, String prefix) {
		if (input == null || input.length() < 2)
			return "";

		if (delimiter == null || delimiter.equals(""))
			delimiter = "\u0000";

		if (line <= 0)
			return "";

		if (prefix == null)
			prefix = "";

		StringTokenizer tokenizer = new StringTokenizer(input, delimiter, false);
		int len = tokenizer.countTokens();
		int row = len / line;
		String[][] tokens = new String[line][row];
		for (int i = 0; i < line; i++)
			for (int j = 0; j < row; j++)
				tokens[i][j] = tokenizer.nextToken();

		return toTable(tokens, prefix);
	}

	/**
	 * Convert a string to Table form.
	 * 
	 * @param tokens
	 * @return String
	 */
	public static final String toTable(String[][] tokens) {
		return toTable(tokens, "");
	}

	/**
	 * Convert a string to Table form.
	 * 
	 * @param tokens
	 * @param prefix
	 * @return String
	 */
	public static final String toTable(String[][] tokens, String prefix) {
		if (tokens == null || tokens.length < 1 || tokens[0].length < 1)
			return "";

		if (prefix == null)
			prefix = "";

		int line = tokens.length;
		int row = tokens[0].length;
		StringBuffer buffer = new StringBuffer("");

		try {
			int[] maxLen = new int[row];

			for (int k = 0; k < row; k++)
				maxLen[k] = 0;

			for (int i = 0; i < line; i++)
				for (int j = 0; j < row; j++)
					if (maxLen[j] < lengthOfByte(tokens[i][j]) + 2)
						maxLen[j] = lengthOfByte(tokens[i][j]) + 2;

			buffer.append(prefix);

			for (int j = 0; j < row; j++) {
				buffer.append("+");
				buffer.append(repeat("-", maxLen[j]));
			}

			buffer.append("+\r\n");

			String lineDelimiter = buffer.toString();

			for (int i = 0; i < line; i++) {
				buffer.append(prefix);

				for (int j = 0; j < row; j++) {
					buffer.append("| ");
					buffer.append(tokens[i][j]);
					buffer.append(repeat(" ", maxLen[j] - lengthOfByte(tokens[i][j]) - 1));
				}

				buffer.append("|\r\n");
				buffer.append(lineDelimiter);
			}
		} catch (Exception e) {
			return "";
		}

		return new StringBuffer("\r\n").append(buffer.toString()).toString();
	}

	/**
	 * Convert a string to Grid form.
	 * 
	 * @param input
	 * @param delimiter
	 * @param line
	 * @return String
	 */
	public static final String toGrid(String input, String delimiter, int line) {
		return toGrid(input, delimiter, line, "");
	}

	/**
	 * Convert a string to Grid form.
	 * 
	 * @param input
	 * @param delimiter
	 * @param line
	 * @param prefix
	 * @return String
	 */
	public static final String toGrid(String input, String delimiter, int line, String prefix) {
		if (input == null || input.length() < 2)
			return "";

		if (delimiter == null || delimiter.equals(""))
			delimiter = "\u0000";

		if (line <= 0)
			return "";

		if (prefix == null)
			prefix = "";

		StringTokenizer tokenizer = new StringTokenizer(input, delimiter, false);
		int len = tokenizer.countTokens();
		int row = len / line;
		String[][] tokens = new String[line][row];
		for (int i = 0; i < line; i++)
			for (int j = 0; j < row; j++)
				tokens[i][j] = tokenizer.nextToken();

		return toGrid(tokens, prefix);
	}

	/**
	 * Convert a string to Grid form.
	 * 
	 * @param tokens
	 * @return String
	 */
	public static final String toGrid(String[][] tokens) {
		return toGrid(tokens, "");
	}

	/**
	 * Convert a string to Grid form.
	 * 
	 * @param tokens
	 * @param prefix
	 * @return String
	 */
	public static final String toGrid(String[][] tokens, String prefix) {
		if (tokens == null || tokens.length < 1 || tokens[0].length < 1)
			return "";

		if (prefix == null)
			prefix = "";

		int line = tokens.length;
		int row = tokens[0].length;
		StringBuffer output = new StringBuffer("");

		try {
			int[] maxLen = new int[row];

			for (int k = 0; k < row; k++)
				maxLen[k] = 0;

			for (int i = 0; i < line; i++)
				for (int j = 0; j < row; j++)
					if (maxLen[j] < lengthOfByte(tokens[i][j]) + 2)
						maxLen[j] = lengthOfByte(tokens[i][j]) + 2;

			for (int i = 0; i < line; i++) {
				output.append(prefix);

				for (int j = 0; j < row; j++) {
					output.append(tokens[i][j]);
					output.append(repeat(" ", maxLen[j] - lengthOfByte(tokens[i][j]) - 1));
				}

				output.append("\r\n");
			}
		} catch (Exception e) {
			return "";
		}

		return new StringBuffer("\r\n").append(output.toString()).toString();
	}

	/**
	 * Repeat the input string for given times.
	 * 
	 * @param input
	 * @param count
	 * @return String
	 */
	public static final String repeat(String input, int count) {
		if (input == null || count <= 0)
			return "";

		StringBuffer output = new StringBuffer("");

		for (int i = 0; i < count; i++)
			output.append(input);

		return output.toString();
	}

	/**
	 * Return the length of a string in bytes.
	 * 
	 * @param input
	 * @return int
	 */
	public static final int lengthOfByte(String input) {
		if (input == null || input.equals(""))
			return 0;

		return input.getBytes().length;
	}

	/**
	 * Count the number that a substring appear in input string
	 * 
	 * @param input
	 * @param subString
	 * @return int
	 */
	public static final int appear(String input, String subString) {
		if (input == null || input.equals(""))
			return 0;

		if (subString == null || subString.equals(""))
			return 0;

		int first = 0;
		int count = 0;

		while ((first = input.indexOf(subString, first) + 1) >= 1)
			count++;

		return count;
	}

	/**
	 * Remove the first subString from input.
	 * 
	 * @param input
	 * @param subString
	 * @return String
	 */
	public static final String subtract(String input, String subString) {
		return subtract(input, subString, 0);
	}

	/**
	 * Remove the first subString from input.
	 * 
	 * @param input
	 * @param subString
	 * @param start
	 * @return String
	 */
	public static final String subtract(String input, String subString, int start) {
		if (input == null || input.equals(""))
			return "";

		return subtract(input, subString, start, input.length() - 1);
	}

	/**
	 * Remove the first subString from input.
	 * 
	 * @param input
	 * @param subString
	 * @param start
	 * @param end
	 * @return String
	 */
	public static final String subtract(String input, String subString, int start, int end) {
		if (input == null || input.equals(""))
			return "";

		if (subString == null || subString.equals(""))
			return input;

		// unuseful subString
		if (input.length() < subString.length())
			return input;

		if (start < 0)
			start = 0;

		if (end >= input.length())
			end = input.length() - 1;

		String tempString = input.substring(start, end + 1);
		int first = tempString.indexOf(subString);

		if (first < 0)
			return input;

		// position inside input
		first += start;

		return new StringBuffer(input.substring(0, first)).append(input.substring(first + subString.length(), input.length())).toString();
	}

	/**
	 * Remove all the characters of subString from input.
	 * 
	 * @param input
	 * @param subString
	 * @return String
	 */
	public static final String remove(String input, String subString) {
		return remove(input, subString, 0);
	}

	/**
	 * Remove all the characters of subString from input.
	 * 
	 * @param input
	 * @param subString
	 * @param start
	 * @return String
	 */
	public static final String remove(String input, String subString, int start) {
		if (input == null || input.equals(""))
			return "";

		return remove(input, subString, start, input.length() - 1);
	}

	/**
	 * Remove all the characters of subString from input.
	 * 
	 * @param input
	 * @param subString
	 * @param start
	 * @param end
	 * @return String
	 */
	public static final String remove(String input, String subString, int start, int end) {
		if (input == null || input.equals(""))
			return "";

		if (subString == null || subString.equals(""))
			return input;

		int len1 = input.length();
		int len2 = subString.length();

		if (start < 0)
			start = 0;

		if (end >= len1)
			end = len1 - 1;

		// unuseful start & end
		if (end + 1 - start < len2)
			return input;

		String tempString = input.substring(start, end + 1);
		StringBuffer output = new StringBuffer(input.substring(0, start));

		StringTokenizer tokenizer = new StringTokenizer(tempString, subString, false);

		while (tokenizer.hasMoreTokens())
			output.append(tokenizer.nextToken());

		output.append(input.substring(end + 1, len1));

		return output.toString();
	}

	/**
	 * Eliminate all the substring from input.
	 * 
	 * @param input
	 * @param subString
	 * @return String
	 */
	public static final String eliminate(String input, String subString) {
		return eliminate(input, subString, 0);
	}

	/**
	 * Eliminate all the substring from input.
	 * 
	 * @param input
	 * @param subString
	 * @param start
	 * @return String
	 */
	public static final String eliminate(String input, String subString, int start) {
		if (input == null || input.equals(""))
			return "";

		return eliminate(input, subString, start, input.length() - 1);
	}

	/**
	 * Eliminate all the substring from input.
	 * 
	 * @param input
	 * @param subString
	 * @param start
	 * @param end
	 * @return String
	 */
	public static final String eliminate(String input, String subString, int start, int end) {
		if (input == null || input.equals(""))
			return "";

		if (subString == null || subString.equals(""))
			return input;

		int len1 = input.length();
		int len2 = subString.length();

		if (start < 0)
			start = 0;

		if (end >= len1)
			end = len1 - 1;

		if (end + 1 - start < len2)
			return input;

		String output = input.substring(start, end + 1);
		String tempString = subtract(output, subString);

		while (!tempString.equals(output)) {
			output = tempString;
			tempString = subtract(output, subString);
		}

		return new StringBuffer(input.substring(0, start)).append(output).append(input.substring(end + 1, input.length())).toString();
	}

	/**
	 * Replace the oldSubString with newSubString in input.
	 * 
	 * @param input
	 * @param oldSubString
	 * @param newSubString
	 * @return String
	 */
	public static final String replace(String input, String oldSubString, String newSubString) {
		return replace(input, oldSubString, newSubString, 0);
	}

	/**
	 * Replace the oldSubString with newSubString in input.
	 * 
	 * @param input
	 * @param oldSubString
	 * @param newSubString
	 * @param start
	 * @return String
	 */
	public static final String replace(String input, String oldSubString, String newSubString, int start) {
		if (input == null || input.equals(""))
			return "";

		return replace(input, oldSubString, newSubString, start, input.length());
	}

	/**
	 * Replace the oldSubString with newSubString in input.
	 * 
	 * @param input
	 * @param oldSubString
	 * @param newSubString
	 * @param start
	 * @param end
	 * @return String
	 */
	public static final String replace(String input, String oldSubString, String newSubString, int start, int end) {
		if (input == null || input.equals(""))
			return "";

		if (oldSubString == null || oldSubString.equals(""))
			return input;

		if (newSubString == null)
			newSubString = "";

		int len1 = input.length();
		int len2 = oldSubString.length();

		if (start < 0)
			start = 0;

		if (end >= len1)
			end = len1 - 1;

		// unuseful start & end
		if (end + 1 - start < len2)
			return input;

		StringBuffer output = new StringBuffer(input.substring(0, start));
		int i = start;

		while (i <= end + 1 - len2)
			if (input.substring(i, i + len2).equals(oldSubString)) {
				output.append(newSubString);
				i += len2;
			} else {
				output.append(input.charAt(i));
				i++;
			}

		output.append(input.substring(i, len1));

		return output.toString();
	}

	/**
	 * Check input ends with subString ignoring case
	 * 
	 * @param input
	 * @param subString
	 * @return boolean
	 */
	public static final boolean endsWithIgnoreCase(String input, String subString) {
		if (input == null || input.length() == 0)
			return false;

		if (subString == null || subString.length() == 0)
			return false;

		if (subString.length() > input.length())
			return false;

		String end = input.substring(input.length() - subString.length());
		return end.equalsIgnoreCase(subString);
	}

	/**
	 * Check input starts with subString ignoring case
	 * 
	 * @param input
	 * @param subString
	 * @return boolean
	 */
	public static final boolean startsWithIgnoreCase(String input, String subString) {
		if (input == null || input.length() == 0)
			return false;

		if (subString == null || subString.length() == 0)
			return false;

		if (subString.length() > input.length())
			return false;

		String start = input.substring(0, subString.length());
		return start.equalsIgnoreCase(subString);
	}

	/**
	 * indexOf ignoring case
	 * 
	 * @param input
	 * @param subString
	 * @return int
	 */
	public static final int indexOfIgnoreCase(String input, String subString) {
		if (input == null || input.length() == 0)
			return -1;

		if (subString == null || subString.length() == 0)
			return -1;

		if (subString.length() > input.length())
			return -1;

		return input.toLowerCase().indexOf(subString.toLowerCase());
	}

	/**
	 * Capitalize a String
	 * 
	 * @param input
	 * @return String
	 */
	public static final String capitalize(String input) {
		if (input == null)
			return null;

		if (input.length() == 0)
			return "";

		return new StringBuffer(input.substring(0, 1).toUpperCase()).append(input.substring(1)).toString();
	}

	/**
	 * DeCapitalize a String
	 * 
	 * @param input
	 * @return String
	 */
	public static final String decapitalize(String input) {
		if (input == null)
			return null;

		if (input.length() == 0)
			return "";

		return new StringBuffer(input.substring(0, 1).toLowerCase()).append(input.substring(1)).toString();
	}

	/**
	 * Split input to an Array of Strings
	 * 
	 * @param input
	 * @param delimiter
	 * @return String[]
	 */
	public static final String[] split(String input, String delimiter) {
		return split(input, delimiter, false);
	}

	/**
	 * Split input to an Array of Strings
	 * 
	 * @param input
	 * @param delimiter
	 * @param returnDelims
	 * @return String[]
	 */
	public static final String[] split(String input, String delimiter, boolean returnDelims) {
		if (input == null)
			return null;

		if (delimiter == null || delimiter.length() == 0)
			return new String[] { input };

		StringTokenizer tokenizer = new StringTokenizer(input, delimiter, returnDelims);
		String[] tokens = new String[tokenizer.countTokens()];

		for (int i = 0; i < tokens.length; i++)
			tokens[i] = tokenizer.nextToken();

		return tokens;
	}

	/**
	 * Convert a byte array to human-readable form as a hexadecimal string.
	 * 
	 * @param b
	 * @return String
	 */
	public static String byte2hex(byte[] b) {
		if (b == null)
			return null;

		if (b.length == 0)
			return "";

		StringBuffer out = new StringBuffer("");
		String temp = "";

		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				out.append(":");
			}

			temp = Integer.toHexString(b[i] & 0xff);

			if (temp.length() == 1) {
				temp = new StringBuffer("0").append(temp).toString();
			}

			out.append(temp);
		}

		return out.toString().toUpperCase();
	}

	/**
	 * Narrow the Strings: remove the null or empty elements, remove the duplicated element
	 * 
	 * @param input
	 * @param toLowerCase
	 * @return String[]
	 */
	public static String[] narrow(String[] input, boolean toLowerCase) {
		if (input == null || input.length == 0)
			return new String[0];

		int len = input.length;
		String[] temp = new String[len];
		int count = 0;

		for (int i = 0; i < len; i++) {
			if (input[i] == null || input[i].length() == 0)
				continue;

			if (toLowerCase) {
				temp[count] = input[i].toLowerCase();
			} else {
				temp[count] = input[i];
			}

			count++;
		}

		if (count == 0)
			return new String[0];

		String[] temp1 = new String[count];

		for (int i = 0; i < count; i++) {
			temp1[i] = temp[i];
		}

		Arrays.sort(temp1);
		String[] out = new String[] { temp1[0] };
		String s = temp1[0];

		for (int i = 1; i < count; i++) {
			if (!s.equals(temp1[i])) {
				out = (String[]) ArrayUtil.addElement(out, temp1[i], String.class);
				s = temp1[i];
			}
		}

		return out;
	}

	/**
	 * Transform an array to a String.
	 * 
	 * @param input
	 * @param delimiter
	 * @return String
	 */
	public static String arrayToString(String[] input, String delimiter) {
		StringBuffer out = new StringBuffer("");
		int len = input == null ? 0 : input.length;

		for (int i = 0; i < len; i++) {
			if (i > 0) {
				out.append(delimiter);
			}

			out.append(input[i]);
		}

		return out.toString();
	}

	/**
	 * Sort the array by String similarity
	 * 
	 * @param array
	 */
	public static void sortBySimilarity(String[] array) {
		if (array == null)
			return;
		else if (array.length == 0)
			return;

		final String ref = array[0];
		Comparator c = new Comparator() {
			public int compare(Object o1, Object o2) {
				String s1 = (String) o1;
				String s2 = (String) o2;

				return StringUtil.getSimilarity(ref, s1) - StringUtil.getSimilarity(ref, s2);
			}
		};

		Arrays.sort(array, c);
	}

	/**
	 * Reverse a string.
	 * 
	 * @param s
	 * @return String
	 */
	public static String reverse(String s) {
		if (s == null)
			return s;

		if (s.length() == 0)
			return s;

		int len = s.length();
		String o = "";

		for (int i = len - 1; i >= 0; i--) {
			o += s.substring(i, i + 1);
		}

		return o;
	}

	/**
	 * Get the Similarity of two strings.
	 * 
	 * @param s1
	 * @param s2
	 * @return int
	 */
	public static int getSimilarity(String s1, String s2) {
		if (s1 == null && s2 == null)
			return 0;
		else if (s1 == null && s2 != null)
			return 10000;
		else if (s1 != null && s2 == null)
			return 10000;

		if (s1.equals(s2))
			return 0;

		int len1 = s1.length();
		int len2 = s2.length();

		String t1 = s1;
		String t2 = s2;
		int len = len1;

		if (len1 > len2) {
			t1 = s2;
			t2 = s1;
			len = len2;
		}

		if (len == 0)
			return 10000;

		int count = 0;

		for (int i = 0; i < len; i++) {
			if (t2.indexOf(t1.charAt(i)) >= 0) {
				count++;
			}
		}

		int l = 8000 - (int) (8000.0 * ((double) count / len));

		return l + StringUtils.getLevenshteinDistance(s1, s2) * 200;
	}

	/**
	 * Compare two strings by-byte.
	 * 
	 * @param str1
	 * @param str2
	 * @param caseSensitive
	 * @return int
	 */
	public static int compareByByte(String str1, String str2, boolean caseSensitive) {
		if (str1 == str2)
			return 0;
		else if (str1 == null && str2 != null)
			return -1;
		else if (str1 != null && str2 == null)
			return 1;
		else if (str1 == null && str2 == null)
			return 0;

		byte[] bs1 = new byte[0];
		byte[] bs2 = new byte[0];

		if (caseSensitive) {
			bs1 = str1.getBytes();
			bs2 = str2.getBytes();
		} else {
			bs1 = str1.toLowerCase().getBytes();
			bs2 = str2.toLowerCase().getBytes();
		}

		int len1 = bs1 == null ? 0 : bs1.length;
		int len2 = bs2 == null ? 0 : bs2.length;

		for (int i = 0; i < len1 && i < len2; i++) {
			if (bs1[i] > bs2[i]) {
				return 1;
			} else if (bs1[i] < bs2[i]) {
				return -1;
			}
		}

		if (len1 == len2) {
			return 0;
		} else {
			return (len1 > len2) ? 1 : -1;
		}
	}

	/**
	 * Get a sub-string by a regEx pattern
	 * 
	 * @param input
	 * @param regEx
	 * @param insensitive
	 * @return String
	 */
	public static String extract(String input, String regEx, boolean insensitive) {
		if (input == null || input.length() == 0)
			return "";

		if (regEx == null || regEx.length() == 0)
			return "";

		int flags = insensitive ? (Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE) : (Pattern.DOTALL | Pattern.MULTILINE);
		Pattern pat = Pattern.compile(regEx, flags);
		Matcher m = pat.matcher(input);
		boolean b = m.find();

		return b ? m.group() : "";
	}

	/**
	 * Get a sub-string by start-token & end-token 
	 * 
	 * @param input
	 * @param startToken
	 * @param endToken
	 * @param includeToken
	 * @return String
	 */
	public static String extract(String input, String startToken, String endToken, boolean includeToken) {
		if (input == null || input.length() == 0)
			return "";

		if (startToken == null || startToken.length() == 0)
			return "";

		if (endToken == null || endToken.length() == 0)
			return "";

		int start = input.indexOf(startToken);

		if (start < 0 || start + startToken.length() >= input.length())
			return "";

		int end = input.indexOf(endToken, start + startToken.length());

		if (end < 0)
			return "";

		String s = input.substring(start + startToken.length(), end);
		return includeToken ? new StringBuffer(startToken).append(s).append(endToken).toString() : s;
	}

}
