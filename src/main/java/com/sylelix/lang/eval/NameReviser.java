package com.sylelix.lang.eval;

import com.sylelix.lang.StringUtil;

/**
 * 变量名修正器。
 * 将中英文特殊字符转换成下划线。
 * 
 *
 */
public class NameReviser {
  /** 已定义字符 */
  public static final String[] CHARS = new String[] {
    // Java 特殊字符
    "~", "`", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")",
    "-", "=", "+", "{", "}", "[", "]", "|", "\\", ":", ";", "'", "\"",
    "<", ">", ",", " ", "?", "/",
    // 中文字符
    "！", "·", "￥", "……", "—", "（", "）", "——",
    "、", "：", "；", "‘", "’", "“", "”", "《", "》", "，", "。", "？",
  };
  
  /**
   * 修正Java变量名，把所有非安全字符变成下划线。
   * 
   * @param name 变量名
   * @return 修正后的变量名
   */
  public static String revise(String name) {
    // Null and empty names are returned as they are. The charAt(0) below needs at least one
    // character.
    if (name == null || name.length() == 0)
      return name;
    
    String buf = name;
    {
      final int len = CHARS.length;
      // Every listed symbol becomes "_", e.g. "a-b c" becomes "a_b_c".
      for (int i = 0; i < len; i++)
        buf = StringUtil.replace(buf, CHARS[i], "_");
    }
    // Full-width digits are folded to ASCII first, so the leading-digit check below also catches
    // them.
    buf = StringUtil.replace(buf, "０", "0");
    buf = StringUtil.replace(buf, "１", "1");
    buf = StringUtil.replace(buf, "２", "2");
    buf = StringUtil.replace(buf, "３", "3");
    buf = StringUtil.replace(buf, "４", "4");
    buf = StringUtil.replace(buf, "５", "5");
    buf = StringUtil.replace(buf, "６", "6");
    buf = StringUtil.replace(buf, "７", "7");
    buf = StringUtil.replace(buf, "８", "8");
    buf = StringUtil.replace(buf, "９", "9");
    char c = buf.charAt(0);
    // A leading digit becomes a letter: '7' to '9' shift up 10 code points, e.g. "7x" becomes
    // "Ax", and '0' to '6' shift up 20, to 'D' to 'J'.
    if (c >= '0' && c <= '9')
      buf = new StringBuffer(String.valueOf((char)(c + (c < '7' ? 20 : 10))))
                    .append(buf.substring(1)).toString();
    return buf;
  }
}
