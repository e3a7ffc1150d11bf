/*
 * Registers the localized messages from a classpath XML resource once, at class initialization,
 * then resolves keys through the shared LocalizedMessageUtil registry.
 */
package com.sylelix.facet.swt;

import com.sylelix.io.ClassPathResource;
import com.sylelix.lang.LocalizedMessageUtil;
import com.sylelix.lang.LogFactory;
import com.sylelix.utils.XMLLocalizedMessages;

import org.apache.commons.logging.Log;

public class MessageUtil {
	private static Log LOG = LogFactory.getLog(MessageUtil.class.getName());

	static {
		try {
			LocalizedMessageUtil.add(new XMLLocalizedMessages(
					new ClassPathResource(
							"com/sylelix/facet/swt/message.xml")));
		} catch (Throwable t) {
			// A load failure is only logged, so class initialization still succeeds.
			LOG.error(t.getLocalizedMessage(), t);
		}
	}

	public static String getMessage(String key) {
		return LocalizedMessageUtil.getLocalizedMessage(key, null);
	}
}
