/*
 * Composite that shows a Resource as read-only text and lets the user edit it in a dialog opened
 * by double-click. The double-click handler turns the current resource into a ResourceEditBean
 * through ResourceUtil, opens a BeanDialog on it, and on confirmation converts that bean back and
 * passes it to setResource. setResource updates the text and notifies every registered
 * CResourceListener, whether the call came from the dialog or from code, so callers that are
 * themselves listeners must detach before setting a value.
 */
package com.sylelix.facet.swt;

import com.sylelix.beans.GenericEventWrapper;
import com.sylelix.io.Resource;
import com.sylelix.io.ResourceEditBean;
import com.sylelix.io.ResourceUtil;
import com.sylelix.lang.ArrayUtil;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * @see org.eclipse.swt.widgets.Composite
 */
public class CResource extends Composite {

	private Text _text;
	/**
	 * Null until the first listener is added; ArrayUtil supplies a new array on each add and
	 * remove.
	 */
	private CResourceListener[] _listeners;
	/**
	 * Package-private current resource, read by the double-click handler.
	 */
	Resource _resource;

	/**
	 * @see org.eclipse.swt.widgets.Composite#Composite(org.eclipse.swt.widgets.Composite, int)
	 */
	public CResource(Composite parent, int style) {
		super(parent, style);
		// A single column with no spacing or margins lets the text field fill the whole composite.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
		_text = new Text(this, 8388612);
		// Typing is blocked; the dialog is the only way to change the value.
		_text.setEditable(false);
		_text.setLayoutData(new GridData(GridData.FILL_BOTH));
		_text.setToolTipText("double click to edit");
		_text.setBackground(Colors.WHITE);

		_text.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// A disabled control ignores double-clicks, which is how bindings block editing
				// through setEnabled.
				if (!isEnabled())
					return;
				Resource r = CResource.this._resource;
				ResourceEditBean bean = ResourceUtil.resourceToBean(r);
				// When there is no resource to convert, the dialog opens on a blank bean.
				if (bean == null) {
					bean = new ResourceEditBean();
				}
				BeanDialog box = new BeanDialog(getShell(), ResourceEditBean.class, new GenericEventWrapper(), false);
				// A null result from open is treated as cancel and leaves the resource unchanged.
				if (box.open(bean) == null)
					return;
				// Converts the same bean object that was passed to open, not the value open
				// returned.
				Resource nr = ResourceUtil.beanToResource(bean);
				CResource.this.setResource(nr);
			}

		});
	}

	/**
	 * Returns the tool tip text of the inner text field.
	 */
	public String getToolTipText() {
		return _text.getToolTipText();
	}

	/**
	 * Sets the tool tip text of the inner text field; the edit hint is always appended, and a null argument leaves only the hint.
	 */
	public void setToolTipText(String string) {
		_text.setToolTipText((string == null ? "" : string + "\r\n") + "double click to edit");
	}

	/**
	 * Notifies all listeners of the resource.
	 */
	private void fireEvent(Resource resource) {
		// With no listeners registered this is a no-op.
		if (_listeners == null)
			return;
		int len = _listeners.length;
		for (int i = 0; i < len; i++) {
			_listeners[i].modifyResource(this, resource);
		}
	}

	/**
	 * get the Resource
	 * @return Resource 
	 */
	public Resource getResource() {
		return _resource;
	}

	/**
	 * @param resource
	 */
	public void setResource(Resource resource) {
		_resource = resource;
		// The text shows the bean's toString form, or is emptied when no bean results.
		ResourceEditBean bean = ResourceUtil.resourceToBean(resource);
		if (bean == null) {
			_text.setText("");
		} else {
			_text.setText(bean.toString());
		}
		// Listeners are notified even when the value is null or unchanged.
		fireEvent(_resource);
	}

	/**
	 * add the  CResourceListener
	 */
	public void addCResourceListener(CResourceListener listener) {
		// Null listeners are ignored, so fireEvent never meets a null entry added here.
		if (listener == null)
			return;
		_listeners = (CResourceListener[]) ArrayUtil.addElement(_listeners, listener, CResourceListener.class);
	}

	/**
	 * remove the  CResourceListener
	 */
	public void removeCResourceListener(CResourceListener listener) {
		if (listener == null)
			return;
		_listeners = (CResourceListener[]) ArrayUtil.removeElement(_listeners, listener, CResourceListener.class);
	}
}
