/*
 * Renders Items as a table holding a search bar, a cancel entry and nested ul lists. style resets
 * the id counter and walks the tree from items.getTop() through the recursive styleChildren. Type
 * 3 nodes become leaf entries, and every other node becomes a branch entry with a toggle. A branch
 * with children gets a generated id such as u2. The id is used for its toggle (u2btn) and its
 * nested ul, and it is written on each child as uid. The counter is an instance field reset by
 * each call, so concurrent calls on one instance would interleave ids.
 */
package com.sylelix.mast.code;

import com.sylelix.mast.servlet.StringFilter;

public class ToTreeHtmlStyle implements ToHtmlStyle {
  /**
   * One static filter, shared by all instances, escapes both element text and attribute values.
   */
  private static StringFilter FILTER = new StringFilter();

  /**
   * Number for the next branch id, reset to 1 by each style call so ids start at u1.
   */
  private int _counter;
  
  public ToTreeHtmlStyle() {
  }
  
  public String style(Items items) {
    StringBuffer out = new StringBuffer(10240);
    _counter = 1;
    out.append(TABLE);  out.append(EOL);
    out.append(BAR);    out.append(EOL);
    out.append("<tr><td class=items>"); out.append(EOL);
    out.append(DIV);    out.append(EOL);
    out.append(UL_ROOT);out.append(EOL);
    out.append(EMPTY_ITEM); out.append(EOL);

    // Null items yield only the search bar and the cancel entry.
    if (items != null) {
      styleChildren(items.getTop(), null, out);
    }
    
    out.append("</ul></div></td></tr>");
    out.append(EOL);
    out.append("</table>");
    out.append(EOL);
    
    return out.toString();
  }

  /**
   * uid is the enclosing branch's id, and it is null at the top level, so top entries carry no uid
   * attribute.
   */
  private void styleChildren(Node[] nodes, String uid, StringBuffer out) {
    if (nodes == null) return;
    int count = nodes.length;
    for (int i = 0; i < count; i++) {
      // Recursion happens only inside an iteration, so skipping a hidden item also drops its whole
      // subtree.
      if (!nodes[i].getItem().isDisplay()) continue;
      // Type 3 is a leaf item.
      if (nodes[i].getType() == 3) {
        out.append(ITEM_PREFIX);
        // sel is "1" or "0" from the node's selectable flag. key, title and qidx carry the item's
        // code, composite and hint, all escaped for attributes.
        out.append(" sel=\""); out.append(nodes[i].isSelectable() ? "1" : "0"); out.append("\"");
        out.append(" key=\""); out.append(escapeProp(nodes[i].getItem().getCode())); out.append("\"");
        out.append(" title=\""); out.append(escapeProp(nodes[i].getItem().getComposite())); out.append("\"");
        out.append(" qidx=\""); out.append(escapeProp(nodes[i].getItem().getHint())); out.append("\"");
        if (uid != null && uid.length() > 0) {
          // Written unquoted, since ids are always "u" followed by digits.
          out.append(" uid="); out.append(uid);
        }
        out.append(">");
        // Deprecated items are shown in red.
        if (nodes[i].getItem().isDeprecated()) out.append("<font color=red>");
        out.append(escapeText(nodes[i].getItem().getInfo()));
        if (nodes[i].getItem().isDeprecated()) out.append("</font>");
        out.append("</a></li>");
      } else {
        out.append(TEEITEM_PREFIX);
        // The counter advances for every branch, even one without children, so emitted ids can
        // skip numbers. For example, a childless branch consumes u1 and the next branch with
        // children gets u2.
        String myid = new StringBuffer("u").append(_counter).toString();
        _counter++;
        // A branch with children gets a collapsed toggle that calls branchClicked('u2') and has
        // the id u2btn. A childless branch is drawn as already expanded, and its click only
        // cancels bubbling.
        if (nodes[i].getChildren() != null && nodes[i].getChildren().length > 0) {
          out.append("unexpanded title=\"点击加号可以选择下一级菜单\" onclick=\"branchClicked('");
          out.append(myid);
          out.append("');\" id=");
          out.append(new StringBuffer(myid).append("btn").toString());
          if (uid != null && uid.length() > 0) {
            out.append(" uid="); out.append(uid);
          }
          out.append("></a>");
        } else {
          out.append("expanded onclick=\"window.event.cancelBubble = true;\"></a>");
        }
        
        out.append("<a class=item onclick=\"clickItem(this,inputid);\" HIDEFOCUS=\"true\" href=\"javascript:\" sel=\"");
        out.append(nodes[i].isSelectable() ? "1" : "0");
        out.append("\" key=\"");
        out.append(escapeProp(nodes[i].getItem().getCode()));
        out.append("\" title=\"");
        out.append(escapeProp(nodes[i].getItem().getComposite()));
        out.append("\" qidx=\"");
        out.append(escapeProp(nodes[i].getItem().getHint()));
        out.append("\"");

        if (uid != null && uid.length() > 0) {
          out.append(" uid="); out.append(uid);
        }
        out.append(">");
        if (nodes[i].getItem().isDeprecated()) out.append("<font color=red>");
        out.append(escapeText(nodes[i].getItem().getInfo()));
        if (nodes[i].getItem().isDeprecated()) out.append("</font>");
        out.append("</a></li>");
        
        out.append(EOL);
        if (nodes[i].getChildren() != null && nodes[i].getChildren().length > 0) {
          // The nested ul reuses myid so that branchClicked can find it, and it starts in the
          // unexpanded class.
          out.append("<ul id="); out.append(myid); out.append(" class=unexpanded>"); out.append(EOL);
          styleChildren(nodes[i].getChildren(), myid, out);
          out.append("</ul>"); out.append(EOL);
        }
      }
      out.append(EOL);
    }
  }

  private String escapeText(String str) {
    return FILTER.toHtml(str, false);
  }

  private String escapeProp(String str) {
    return FILTER.toProperty(str);
  }
}
