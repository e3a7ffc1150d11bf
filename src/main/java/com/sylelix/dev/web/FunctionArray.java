/*
 * Shows the functions of a Control as a fixed-size array of Function beans whose entries can only
 * be edited, not added, removed or reordered. Each entry's flag selects a status image. Edits made
 * in the dialog are copied back into the existing Function object, and listeners are then told
 * through an "array" property event on the optional EventWrapper. The dialog's parent shell comes
 * from the workbench site given at construction.
 */
package com.sylelix.dev.web;

import com.sylelix.beans.Copy;
import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.GenericEventWrapper;
import com.sylelix.beans.WrappableArray;
import com.sylelix.facet.swt.BeanDialog;
import com.sylelix.io.ClassPathResource;
import com.sylelix.io.Resource;
import com.sylelix.mast.security.Control;
import com.sylelix.mast.security.Function;

import java.beans.PropertyChangeEvent;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;

public class FunctionArray extends WrappableArray {
	private static final Resource CHK_IMG_URL = new ClassPathResource(
			"com/sylelix/images/checked.gif");
	private static final Resource DIS_IMG_URL = new ClassPathResource(
			"com/sylelix/images/disabled.gif");
	private static final Resource INH_IMG_URL = new ClassPathResource(
			"com/sylelix/images/inherit.gif");

	static Class functionClass;

	private EventWrapper _wrapper;
	private IWorkbenchPartSite _site;

	public FunctionArray(Control control, EventWrapper wrapper,
			IWorkbenchPartSite site) throws ClassNotFoundException {
		super(loadFunctionClass());

		set(control.getFunctions());

		this._wrapper = wrapper;
		this._site = site;
	}

	private static Class loadFunctionClass() {
		if (functionClass == null) {
			try {
				functionClass = Class
						.forName("com.sylelix.mast.security.Function");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return functionClass;
	}

	public Resource getImage(int i) {
		Function function = (Function) get(i);

		// Flag 1 gives the checked image, -1 the disabled image and 0 the inherit image; any other
		// value gives none.
		if (function.getFlag() == 1) {
			return CHK_IMG_URL;
		} else if (function.getFlag() == -1) {
			return DIS_IMG_URL;
		} else if (function.getFlag() == 0) {
			return INH_IMG_URL;
		}

		return null;
	}

	/**
	 * Only notifies listeners; nothing is written back to the Control here.
	 */
	protected void changed() {
		if (_wrapper != null)
			_wrapper.firePropertyChange(new PropertyChangeEvent(this, "array",
					null, get()));
	}

	public void modify(int index) {
		Function[] functions = (Function[]) get();

		Function sel = functions[index];
		Function bean = new Function();
		Copy.to(sel, bean);

		Shell shell = _site.getShell();

		BeanDialog dlg = new BeanDialog(shell, loadFunctionClass(),
				new GenericEventWrapper(), false);
		if (null == dlg.open(bean))
			return;

		// Copying back into sel, rather than replacing the array slot, keeps the same object in
		// the array; a cancelled dialog returns before this and leaves sel untouched.
		Copy.to(bean, sel);

		changed();
	}

	/**
	 * All structural edits throw, keeping size and order as loaded from the Control.
	 */
	public boolean insert(int index, Object element) {
		throw new RuntimeException("Unsupported Operation");
	}

	public boolean insert(int index, Object[] elements) {
		throw new RuntimeException("Unsupported Operation");
	}

	public boolean remove(int index) {
		throw new RuntimeException("Unsupported Operation");
	}

	public boolean remove(int[] indexes) {
		throw new RuntimeException("Unsupported Operation");
	}

	public boolean swap(int i, int j) {
		throw new RuntimeException("Unsupported Operation");
	}
}
