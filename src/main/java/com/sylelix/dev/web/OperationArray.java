/*
 * Shows the operations of one Res as an editable array. Every structural change (add, remove,
 * swap) goes through the ACL, keyed by the resource's id, and the array is then reloaded from
 * res.getOperations(), so the ACL's result decides the final content rather than the index passed
 * in. New entries are named through an input dialog that rejects names already present in the Res.
 * Listeners on the optional EventWrapper get an "array" property event from changed(), and dialogs
 * take their parent shell from the workbench site.
 */
package com.sylelix.dev.web;

import com.sylelix.beans.Copy;
import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.GenericEventWrapper;
import com.sylelix.beans.WrappableArray;
import com.sylelix.facet.swt.BeanDialog;
import com.sylelix.facet.swt.DialogUtil;
import com.sylelix.io.ClassPathResource;
import com.sylelix.io.Resource;
import com.sylelix.mast.security.ACL;
import com.sylelix.mast.security.Operation;
import com.sylelix.mast.security.Res;

import java.beans.PropertyChangeEvent;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;

public class OperationArray extends WrappableArray {
	private static final Resource CHK_IMG_URL = new ClassPathResource(
			"com/sylelix/images/checked.gif");
	private static final Resource DIS_IMG_URL = new ClassPathResource(
			"com/sylelix/images/disabled.gif");
	private static final Resource INH_IMG_URL = new ClassPathResource(
			"com/sylelix/images/inherit.gif");

	static Class operationClass;

	private ACL _acl;
	private Res _res;
	private EventWrapper _wrapper;
	private IWorkbenchPartSite _site;

	public OperationArray(ACL acl, Res res, EventWrapper wrapper,
			IWorkbenchPartSite site) throws ClassNotFoundException {
		super(loadOperationClass());

		set(res.getOperations());

		this._acl = acl;
		this._res = res;
		this._wrapper = wrapper;
		this._site = site;
	}

	private static Class loadOperationClass() {
		if (operationClass == null) {
			try {
				operationClass = Class
						.forName("com.sylelix.mast.security.Operation");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return operationClass;
	}

	protected void changed() {
		if (_wrapper != null)
			_wrapper.firePropertyChange(new PropertyChangeEvent(this, "array",
					null, get()));
	}

	/**
	 * Same mapping as in the function list: 1 checked, -1 disabled, 0 inherit, and any other value
	 * gets no image.
	 */
	public Resource getImage(int i) {
		Operation operation = (Operation) get(i);

		if (operation.getFlag() == 1) {
			return CHK_IMG_URL;
		} else if (operation.getFlag() == -1) {
			return DIS_IMG_URL;
		} else if (operation.getFlag() == 0) {
			return INH_IMG_URL;
		}

		return null;
	}

	public Object newElement() {
		IInputValidator validator = new IInputValidator() {
			// A non-null message marks the input invalid; returning null accepts it.
			public String isValid(String text) {
				if (_res.operationOf(text) != null)
					return "The operation with this name already exists.";
				return null;
			}
		};

		// keep asking until a non-empty name is entered
		String newOperation = null;
		// A null result (cancel) ends the prompt and returns null, so no operation is created.
		while (newOperation == null || newOperation.length() == 0) {
			newOperation = DialogUtil.showInput(_site.getShell(), "New",
					"Name", "", validator);
			if (newOperation == null)
				return null;
		}

		// The operation is only built here, with a fixed default text; it is not yet added to the
		// ACL.
		Operation o = new Operation();
		o.setName(newOperation);
		o.setText("新建操作");
		return o;
	}

	public boolean remove(int index) {
		// If the ACL refuses, the array is left as it was and false is returned.
		if (_acl.removeOperation(_res.getResid(),
				_res.getOperations()[index].getName())) {
			set(_res.getOperations());
			return true;
		}

		return false;
	}

	public boolean remove(int[] indexes) {
		int len = indexes.length;

		// All targets are looked up by index before any removal, so every index refers to the
		// order as it was when the call began.
		Operation[] os = new Operation[len];
		for (int i = 0; i < len; i++)
			os[i] = _res.getOperations()[indexes[i]];

		// Results of removeOperation are ignored, and true is returned even if nothing was
		// removed.
		for (int i = 0; i < len; i++) {
			_acl.removeOperation(_res.getResid(), os[i].getName());
		}

		set(_res.getOperations());
		return true;
	}

	public boolean insert(int index, Object element) {
		// The index argument is not passed on; the ACL decides where the operation goes.
		if (_acl.addOperation(_res.getResid(), (Operation) element)) {
			set(_res.getOperations());
			return true;
		}

		return false;
	}

	public boolean insert(int index, Object[] elements) {
		if (elements == null)
			return false;

		int len = elements.length;

		boolean chg = false;
		for (int i = 0; i < len; i++) {
			// Non-Operation elements are skipped, and true is returned only if at least one add
			// succeeds; e.g. two rejected operations plus one string return false without
			// reloading.
			if (elements[i] instanceof Operation) {
				if (_acl.addOperation(_res.getResid(), (Operation) elements[i])) {
					chg = true;
				}
			}
		}

		if (chg) {
			set(_res.getOperations());
			return true;
		}

		return false;
	}

	public boolean swap(int i, int j) {
		// Positions i and j are passed to the ACL unchanged.
		if (_acl.swapOperation(_res.getResid(), i, j)) {
			set(_res.getOperations());
			return true;
		}

		return false;
	}

	public void modify(int index) {
		Operation[] operations = (Operation[]) get();

		Operation sel = operations[index];
		Operation bean = new Operation();
		Copy.to(sel, bean);

		Shell shell = _site.getShell();

		BeanDialog dlg = new BeanDialog(shell, loadOperationClass(),
				new GenericEventWrapper(), false);
		if (null == dlg.open(bean))
			return;

		// Edits are copied into the existing Operation, after which the array is reloaded from the
		// Res.
		Copy.to(bean, sel);

		set(_res.getOperations());
	}
}
