/*
 * Exception type for the dev package. Loading the class also adds the package's localized
 * messages, read from message.xml on the class path, to the shared message registry. Each
 * constructor passes its arguments straight to the base class.
 */
package com.sylelix.dev;

import com.sylelix.io.ClassPathResource;
import com.sylelix.lang.EnhancedException;
import com.sylelix.lang.LocalizedMessageUtil;
import com.sylelix.lang.LogFactory;
import com.sylelix.utils.XMLLocalizedMessages;

import org.apache.commons.logging.Log;

public class DevException extends EnhancedException {

    private static Log LOG = LogFactory.getLog(DevException.class.getName());

    // Registers the localized messages of this package once the class is loaded.
    static {
        try {
            LocalizedMessageUtil.add(new XMLLocalizedMessages(new ClassPathResource("com/sylelix/dev/message.xml")));
        }
        catch (Throwable cause) {
            // A failure to load the messages is only logged, so the class still loads and the
            // exception can still be constructed and thrown.
            LOG.error(cause.getLocalizedMessage(), cause);
        }
    }

    public DevException() {
        super();
    }

    public DevException(String message, Throwable cause) {
        super(message, cause);
    }

    public DevException(String message) {
        super(message);
    }

    public DevException(Throwable cause) {
        super(cause);
    }

}
