/*
 * Renders a throwable as plain text in the style of a stack trace: its toString line, one indented
 * "at" line per frame, extra sections for throwables carrying a context, then each cause formatted
 * recursively. Only the call with top set wraps the text in delimiter lines. Causes are formatted
 * with top false, so the whole chain sits inside one delimited block.
 */
package com.sylelix.lang.exception;

import com.sylelix.lang.StringUtil;
import com.sylelix.lang.TimeUtil;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.style.TableToStringStyle;

public class GenericLayout implements Layout
{
    private static final String DELIMITER = StringUtil.repeat("=", 80);
    private static final String LINEBREAK = "\r\n";
    private static final String PREFIX = "\t";

    /**
     * Returns null for a null throwable; lines end with CRLF.
     */
    public String format(Throwable t, boolean top)
    {
        if(t == null){
            return null;
        }else{
            StringBuffer output = new StringBuffer(512);
            if(top){
                output.append(DELIMITER);
                output.append(LINEBREAK);
            }
            output.append(t.toString());
            output.append(LINEBREAK);
            StackTraceElement[] trace = t.getStackTrace();
            for(int i = 0, len = trace.length; i < len; i ++){
                output.append(PREFIX);
                output.append("at ").append(trace[i]);
                output.append(LINEBREAK);
            }
            if(t instanceof ThrowableExtension){
                formatExtension((ThrowableExtension)t, output);
            }
            if(t.getCause() != null){
                output.append(LINEBREAK);
                output.append("Caused by:");
                output.append(LINEBREAK);
                // Every cause is printed with its full stack trace; frames shared with the
                // enclosing throwable are not elided.
                output.append(format(t.getCause(), false));
                output.append(LINEBREAK);
            }
            if(top){
                output.append(DELIMITER);
                // Ends the closing delimiter line and adds four blank lines after it.
                output.append(LINEBREAK).append(LINEBREAK).append(LINEBREAK).append(LINEBREAK);
            }
            return output.toString();
        }
    }

    /**
     * Writes the context sections in order: occurrence time, then the error code. The code is
     * followed by any message that an interpreter registered for this throwable's class or a
     * superclass gives for the throwable's locale. An attribute table comes last and is skipped
     * when there are no attributes.
     */
    private void formatExtension(ThrowableExtension te, StringBuffer buffer)
    {
        Context ctx = te.context();
        buffer.append("[   Time   ] ");
        buffer.append(TimeUtil.format(ctx.getOccurTime(), "yyyy-MM-dd HH:mm:ss.SSS"));
        buffer.append(LINEBREAK);
        if(ctx.getErrorCode() != null){
            buffer.append("[Error Code] ");
            buffer.append(ctx.getErrorCode());
            buffer.append(": ");
            String message = InterpreterManager.interpret(te.getClass(), ctx.getErrorCode(), te.getMessageLocale());
            if(message != null){
                buffer.append(message);
            }
            buffer.append(LINEBREAK);
        }
        Attribute[] attrs = ctx.getAttributes();
        if(attrs == null || attrs.length == 0){
            return;
        }
        buffer.append("[Attributes] ");
        buffer.append(LINEBREAK);
        int len = attrs.length;
        String[][] tokens = new String[len][2];
        StringBuffer buf = new StringBuffer("");
        TableToStringStyle tss = new TableToStringStyle();
        tss.setLinePrefix(PREFIX);
        // Each attribute becomes a name/value row: a null value shows a placeholder, and a value
        // with a registered converter shows its converted text.
        for(int i = 0; i < len; i ++){
            tokens[i][0] = attrs[i].getName();
            if(attrs[i].getValue() == null){
                tokens[i][1] = "${null}";
            }else if(ConvertUtil.lookup(attrs[i].getValue().getClass()) != null){
                tokens[i][1] = ConvertUtil.convert(attrs[i].getValue());
            }else{
                // values without a converter are rendered in full after the table
                tokens[i][1] = "${see follow}";
                buf.append(tss.style(attrs[i].getName(), attrs[i].getValue()));
            }
        }
        buffer.append(StringUtil.toTable(tokens, PREFIX));
        buffer.append(buf.toString());
        buffer.append(LINEBREAK);
    }
}
