package com.sylelix.facet.swt;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VerifierUtil {
	/**
	 * Returns the text the widget would hold if the verify event were accepted. Example: old
	 * "abcd", start 1, end 3, text "X" gives "aXd". For an empty widget, or a widget type not
	 * listed, only the event text is returned.
	 */
	public static String getText(final VerifyEvent e) {
		// Get the widget's text
		final Object source = e.getSource();
		String old = null;

		if(source instanceof Text) {
			old = ((Text)source).getText();
		} else if(source instanceof StyledText) {
			old = ((StyledText)source).getText();
		} else if(source instanceof Label) {
			old = ((Label)source).getText();
		} else if(source instanceof Combo) {
			old = ((Combo)source).getText();
		} else if(source instanceof CCombo) {
			old = ((CCombo)source).getText();
		}

		if((old == null) || (old.length() == 0)) {
			return e.text;
		}

		// Figure out the text represented by the widget after this event
		if(e.start == e.end) {
			// The user is adding chars
			return new StringBuffer(old.substring(0, e.start)).append(e.text)
										  .append(old.substring(e.start)).toString();
		} else {
			if((e.text != null) && (e.text.length() != 0)) {
				// The user is replacing chars
				return new StringBuffer(old.substring(0, e.start)).append(e.text)
											  .append((e.end == old.length()) ? ""
														  : old.substring(e.end))
											  .toString();
			} else {
				// The user is deleting chars
				return new StringBuffer(old.substring(0, e.start))
											  .append((e.end == old.length()) ? ""
														  : old.substring(e.end))
											  .toString();
			}
		}
	}
}
