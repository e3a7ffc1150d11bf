/*
 * Expands a bean into one element per readable property. The bean itself is recorded with the see
 * marker, and its properties come from its own introspection or from BeanClassUtil. Each property
 * value is then parsed again through ParserFactory under a dotted name.
 */
package com.sylelix.lang.elements;

import com.sylelix.lang.LogFactory;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.ReadPropertyException;
import com.sylelix.lang.reflect.SelfDescribed;
import com.sylelix.lang.reflect.UnreadablePropertyException;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;

/**
 * Bean解析器。<br>
 * 将Bean中包含的属性全部解析。
 *
 */
public class BeanParser implements Parser {
    protected static Log LOG = LogFactory.getLog(BeanParser.class.getName());

    public void parse(Element parent, Context ctx) {
        parent.setText(Element.MARKER_SEE);
        ctx.addValue(parent);

        // Property names are joined with a dot unless the parent is unnamed, e.g. parent user and
        // property name give user.name, while at the root it is just name.
        String n = parent.getName();
        if (n == null || n.length() <= 0) {
            n = "";
        } else {
            n += ".";
        }

        BeanClass bc = null;
        try {
            if (parent.getValue() instanceof SelfDescribed) {
                bc = ((SelfDescribed) parent.getValue()).introspect();
            } else {
                bc = BeanClassUtil.getBeanClass(parent.getType().getQulifiedName());
            }
        } catch (Throwable t) {
            // Any failure while introspecting turns the parent text into the error marker, logs it
            // and returns with no children.
            parent.setText(MessageFormat.format(Element.MARKER_ERROR, new Object[] { t }));
            LOG.error(parent.getName(), t);
            return;
        }
        Property[] ps = bc.readable();

        int len = ps.length;
        for (int i = 0; i < len; i++) {
            Property p = ps[i];
            String n2 = n + p.getName();

            Element e = null;
            try {
                Object o = p.read(parent.getValue());
                e = new ElementImpl(p.getType(), n2, o);
            } catch (UnreadablePropertyException ue) {
                continue;
            } catch (ReadPropertyException re) {
                // A failed read still yields an element, holding OBJECT_ERROR and the error text,
                // which is added directly instead of being parsed.
                e = new ElementImpl(p.getType(), n2, OBJECT_ERROR);
                e.setText(MessageFormat.format(Element.MARKER_ERROR, new Object[] { re }));

                LOG.error(n2, re);
                ctx.addValue(e);
                continue;
            }

            ParserFactory.createParser(e, ctx).parse(e, ctx);
        }

        if (len == 0) {
            parent.setText(Element.MARKER_NOPROP);
        }
    }
}
