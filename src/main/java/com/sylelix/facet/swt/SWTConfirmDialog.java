package com.sylelix.facet.swt;

import com.sylelix.facet.ConfirmDialog;
import com.sylelix.lang.Assert;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Confirm dialog backed by SWT.
 */
public class SWTConfirmDialog implements ConfirmDialog {
	private Shell _parentShell;
	
	public SWTConfirmDialog(Shell parentShell){
		// A non-null parent shell is required.
		Assert.notNull(parentShell,"parentShell");
		
		_parentShell = parentShell;
	}
	
	/**
	 * Opens the confirm dialog.
	 * @param title dialog title
	 * @param message dialog message
	 * @return true if the user confirmed, false otherwise
	 */
	public boolean open(String title,String message){
		// Modal; returns only after the user closes the dialog.
		return MessageDialog.openConfirm(_parentShell,title,message);
	}
}
