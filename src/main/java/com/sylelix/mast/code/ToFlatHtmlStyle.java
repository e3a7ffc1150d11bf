/*
 * Renders items as one HTML table: a search bar with three search-mode radio buttons, followed by
 * a flat list of links that begins with a cancel entry. Only items whose display flag is set are
 * listed. Each link carries sel (1 or 0 for selectable), key (code), title (info) and qidx (hint),
 * all escaped as attribute values. Deprecated items show in red. The handlers call script
 * functions quick, searchFlat and clickItem, which the hosting page must supply.
 */
package com.sylelix.mast.code;

import com.sylelix.lang.StringEscaper;

import java.util.Iterator;

public class ToFlatHtmlStyle implements ToHtmlStyle {

   public String style(Items items) {
      StringBuffer out = new StringBuffer(10240);
      
      out.append("<table class=combo width=100% height=100% border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
      out.append("\r\n");
      
      // The radio group qtype chooses the search mode: quick for the first letter of each word,
      // info for keywords, code for item codes. The label titles give a sample input for each
      // mode.
      out.append("<tr><td class=quickbar align=center><input name=quickup type=text class=search onkeydown=\"quick(this);\"><input type=button onclick=\"searchFlat(quickup.value);\" value=\"搜索\" class=search_btn><br>");
      out.append("<input type=radio id=l1 name=qtype value=\"quick\" CHECKED><label for=l1 title=\"通过关键字的中每个字的声母搜索,如要搜'中国',则输入'zg'\">首字母</label>&nbsp;");
      out.append("<input type=radio id=l2 name=qtype value=\"info\"><label for=l2 title=\"通过关键字搜索,如要搜'中国',则输入'中国'\">关键字</label>&nbsp;");
      out.append("<input type=radio id=l3 name=qtype value=\"code\"><label for=l3 title=\"通过代码搜索,如要搜'中国',则输入'156'\">代码</label></td></tr>");
      out.append("\r\n");
     
      out.append("<tr><td class=items>");
      out.append("\r\n");      
      out.append("<div class=items id=di>");
      out.append("\r\n");
      out.append("<ul class=root>");
      out.append("\r\n");
      out.append("<li class=item>");
      out.append("<a HIDEFOCUS=\"true\" href=\"javascript:\" class=blank></a>");
      // The first entry always appears: it is selectable and has an empty key and title, and it
      // precedes any items.
      out.append("<a class=item HIDEFOCUS=\"true\" href=\"javascript:\" sel=\"1\" key=\"\" title=\"\" onclick=\"clickItem(this,inputid);\">--cancel--</a>");
      out.append("</li>");
      out.append("\r\n");
      
      // With null items, only the cancel entry is rendered.
      if(items != null) {
         Iterator it = items.iterator();
         while(it.hasNext()) {
            Item item = (Item)it.next();
            // Items whose display flag is not set are left out entirely, not shown as disabled.
            if(!item.isDisplay()) continue;
            
            out.append("<li class=item>");
            out.append("<a HIDEFOCUS=\"true\" href=\"javascript:\" class=leaf></a>");
            out.append("<a onclick=\"clickItem(this,inputid);\" class=item HIDEFOCUS=\"true\" href=\"javascript:\"");
            out.append(" sel=\"" + (item.isSelectable()?"1":"0") + "\" key=\"");
            out.append(escapeProp(item.getCode()));
            out.append("\" title=\"");
            out.append(escapeProp(item.getInfo()));
            out.append("\" qidx=\"");
            out.append(escapeProp(item.getHint()));
            out.append("\">");
            
            if(item.isDeprecated()) out.append("<font color=red>");
            // The visible text is the info value, escaped as element text, while the same value in
            // title is escaped as an attribute.
            out.append(escapeText(item.getInfo()));
            if(item.isDeprecated()) out.append("</font>");
            
            out.append("</a>");
            out.append("</li>");
            out.append("\r\n");
         }
      }
      
      out.append("</ul></div></td></tr>");
      out.append("\r\n");
      out.append("</table>");
      out.append("\r\n");
      
      return out.toString();
   }
   
   private String escapeText(String str) {
      return StringEscaper.escapeHtml(str, false);
   }
   
   private String escapeProp(String str) {
      return StringEscaper.escapeHtmlProperty(str);
   }

}
