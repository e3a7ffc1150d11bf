/*
 * Wraps another ToHtmlStyle in a complete HTML page. It writes the head, with an optional charset
 * meta tag, the shared CSS and JS links, and a script that declares the global inputid. It then
 * delegates the body to the wrapped style through Items.toHtml. If an initial value is set, it
 * adds a window-load handler that calls setInitValue. Both values inserted into script string
 * literals are JavaScript-escaped first.
 */
package com.sylelix.mast.code;

import com.sylelix.lang.Assert;
import com.sylelix.lang.StringEscaper;

public class ToPageHtmlStyle implements ToHtmlStyle {
  private com.sylelix.mast.code.ToHtmlStyle _style;
  private String _inputid;
  private String _initialValue;
  private String _charset;
  
  /**
   * Assert rejects a null style or an empty inputid. A null or empty charset or initialValue just
   * leaves out the meta tag or the onload script.
   */
  public ToPageHtmlStyle(com.sylelix.mast.code.ToHtmlStyle style, String inputid, String initialValue, String charset) {
    Assert.notNull(style, "style");
    Assert.hasLength(inputid, "inputid");
    _style = style;
    _inputid = inputid;
    _initialValue = initialValue;
    _charset = charset;
  }
  
  public String style(Items items) {
    StringBuffer out = new StringBuffer(10240);
    out.append("<html>");     out.append(EOL);
    out.append("<head>");     out.append(EOL);
    out.append("<title>请选择...</title>");  out.append(EOL);
    
    if (_charset != null && _charset.length() > 0) {
      out.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=");
      out.append(_charset);
      out.append("\"/>");
      out.append(EOL);
    }
    
    out.append(CSS);        out.append(EOL);
    out.append(JS);         out.append(EOL);
    // The clickItem handlers in the shared fragments pass this global inputid, so it must be
    // declared before the body markup.
    out.append("<script>var inputid=\"");
    out.append(escapeScript(_inputid));
    out.append("\";</script>"); out.append(EOL);
    
    out.append("</head>");
    out.append(EOL);
    out.append("<body class=");
    out.append(BODY_CLASS);
    out.append(">");
    out.append(EOL);
    
    // With null items the page shows a fixed message instead of the list.
    if (items != null) {
      out.append(items.toHtml(_style));
    } else {
      out.append("<b>代码编目不存在或已被删除!</b>");
    }
    
    out.append(EOL);
    out.append("</body>");
    out.append(EOL);
    // Uses the JScript FOR/EVENT attribute form, so setInitValue runs once the window has loaded
    // the body.
    if (_initialValue != null && _initialValue.length() > 0) {
      out.append("<SCRIPT FOR=window EVENT=onload LANGUAGE=\"JScript\">");
      out.append("setInitValue( \"");
      out.append(escapeScript(_initialValue));
      out.append("\" );");
      out.append(EOL);
      out.append("</script>");
      out.append(EOL);
    }
    out.append("</html>");
    out.append(EOL);
    return out.toString();
  }

  private String escapeScript(String str) {
    return StringEscaper.escapeJavaScript(str, false);
  }
}
