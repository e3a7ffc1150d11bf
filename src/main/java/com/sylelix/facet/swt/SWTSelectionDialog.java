/*
 * Shows a list of strings in a JFace ListSelectionDialog and returns the checked ones, or null
 * when the dialog is not confirmed. The array given to setSelections is the list offered, and show
 * reads it each time it runs. The inner content provider feeds that array to the dialog unchanged.
 */
package com.sylelix.facet.swt;

import com.sylelix.facet.SelectionDialog;
import com.sylelix.lang.Assert;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * Selection dialog backed by an SWT list selection dialog.
 */
public class SWTSelectionDialog implements SelectionDialog {
	private Shell _shell;
	private String[] _selections;
	private String _dialogTitle;
	private String _message;
	
	public SWTSelectionDialog(Shell shell,String dialogTitle,String message){
		Assert.notNull(shell,"shell");
		_shell = shell;
		
		_dialogTitle = dialogTitle;
		_message = message;
	}
	
	public void setSelections(String[] items){
		_selections = items;
	}
	
	public String[] show(){
		// 1 default to no items
		if(_selections == null)
			_selections = new String[0];
		
		// 2 SWT
		ListSelectionDialog dialog = new ListSelectionDialog(_shell,_selections,new StructuredContentProvider(),new LabelProvider(),_message){
			// The workbench's configureShell ends by registering help with PlatformUI, which exists
			// only inside the Eclipse IDE; the title is set before that step.
			protected void configureShell(Shell shell){
				try{
					super.configureShell(shell);
				}catch(IllegalStateException | LinkageError noWorkbench){
				}
			}
		};
		if(_dialogTitle != null)
			dialog.setTitle(_dialogTitle);
		
		// Cancel or any other close code returns null, the same as a null result.
		if(dialog.open() == ListSelectionDialog.OK){
			Object[] result = dialog.getResult();
			if(result == null)
				return null;
			
			String[] res = new String[result.length];
			for(int i = 0;i < result.length;i++)
				res[i] = (String) result[i];
			
			return res;
		}
		
		return null;
	}
	
	private class StructuredContentProvider implements IStructuredContentProvider{
		public Object[] getElements(Object inputElement) {
			// The input is the array from setSelections, so each returned element is a String and
			// the cast in show holds.
			return inputElement == null ? new String[0] : (String[]) inputElement;
		}

		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}
	}
}
