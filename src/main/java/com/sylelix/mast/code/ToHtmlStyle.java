/*
 * Defines the contract for rendering an Items collection as an HTML string, plus the markup
 * fragments that implementations join together. The fragments link a stylesheet and a script under
 * ./theme/combo. Their handlers call the script functions quick, searchFlat and clickItem, which
 * the markup itself does not define. Lines are joined with CRLF (EOL).
 */
package com.sylelix.mast.code;

public interface ToHtmlStyle {
  static final String EOL = "\r\n";
  static final String CSS = "<LINK rel=\"stylesheet\" href=\"./theme/combo/combo.css\" type=\"text/css\">";
  static final String JS = "<script LANGUAGE=\"JScript\" src=\"./theme/combo/combo.js\"></script>";
  static final String BODY_CLASS = "combo";
  static final String TABLE = "<table class=" + BODY_CLASS + " width=100% height=100% border=\"0\" cellspacing=\"0\" cellpadding=\"0\">";
  static final String BAR = "<tr><td class=quickbar align=center><input name=quickup type=text class=search onkeydown=\"quick(this);\"><input type=button onclick=\"searchFlat(quickup.value);\" value=\"搜索\" class=search_btn><br><input type=radio id=l1 name=qtype value=\"quick\" CHECKED><label for=l1 title=\"通过关键字的中每个字的声母搜索,如要搜'中国',则输入'zg'\">首字母</label>&nbsp;<input type=radio id=l2 name=qtype value=\"info\"><label for=l2 title=\"通过关键字搜索,如要搜'中国',则输入'中国'\">关键字</label>&nbsp;<input type=radio id=l3 name=qtype value=\"code\"><label for=l3 title=\"通过代码搜索,如要搜'中国',则输入'156'\">代码</label></td></tr>";
  static final String DIV = "<div class=items id=di>";
  static final String UL_ROOT = "<ul class=root>";
  /**
   * A selectable entry with an empty key and title, labelled --cancel--, so picking it hands
   * clickItem an empty code.
   */
  static final String EMPTY_ITEM = "<li class=item><a HIDEFOCUS=\"true\" href=\"javascript:\" class=blank></a><a class=item HIDEFOCUS=\"true\" href=\"javascript:\" sel=\"1\" key=\"\" title=\"\" onclick=\"clickItem(this,inputid);\">--cancel--</a></li>";
  /**
   * Ends inside an open anchor tag, so callers append the sel/key/title/qidx attributes and then
   * the closing ">".
   */
  static final String ITEM_PREFIX = "<li class=item><a HIDEFOCUS=\"true\" href=\"javascript:\" class=leaf></a><a onclick=\"clickItem(this,inputid);\" class=item HIDEFOCUS=\"true\" href=\"javascript:\"";
  /**
   * Ends right after "class=", so the caller appends the toggle's class name (expanded or
   * unexpanded) and the rest of the tag.
   */
  static final String TEEITEM_PREFIX = "<li class=item  title=\"点击文字前面的加号可以选择下一级菜单\"><a HIDEFOCUS=\"true\" href=\"javascript:\" class=";
  
  /**
   * The implementations shown accept null items and still return markup.
   */
  public String style(Items items);
}
