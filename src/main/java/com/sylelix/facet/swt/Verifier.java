/*
 * Combines SWT text verification and JFace input validation with a flag for whether signed input
 * is accepted.
 */
package com.sylelix.facet.swt;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.events.VerifyListener;

public interface Verifier extends VerifyListener, IInputValidator {
    public static final String NOT_ALLOW_SIGNED = MessageUtil.getMessage("Verifier.error.notallowsigned");

	public boolean isAllowSigned();

	public void setAllowSigned(boolean allow);
}
