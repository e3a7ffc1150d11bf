/*
 * Checks that text parses as a long and, as an SWT verify listener, vetoes any edit whose
 * resulting text fails. isValid returns null to accept and a message to reject. With allowSigned,
 * a lone "-" passes so a negative number can be typed; without it, negative values return
 * NOT_ALLOW_SIGNED.
 */
package com.sylelix.facet.swt;

import org.eclipse.swt.events.VerifyEvent;

public class LongVerifier implements Verifier {

    private boolean allowSigned = false;

    public String isValid(String newText) {
        try {
            if (allowSigned) {
                if (!"-".equals(newText)) {
                    new Long(newText);
                }
            } else {
                if (new Long(newText).longValue() >= 0) {
                    return null;
                } else {
                    return NOT_ALLOW_SIGNED;
                }
            }
        } catch (Throwable t) {
            // Empty or non-numeric text fails to parse and is rejected with the exception's
            // message.
            return t.getLocalizedMessage();
        }
        return null;
    }

    public void verifyText(VerifyEvent e) {
        e.doit = isValid(VerifierUtil.getText(e)) == null;
    }

    public boolean isAllowSigned() {
        return allowSigned;
    }

    public void setAllowSigned(boolean allowSigned) {
        this.allowSigned = allowSigned;
    }
}
