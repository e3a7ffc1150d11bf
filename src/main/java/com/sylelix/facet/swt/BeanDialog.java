package com.sylelix.facet.swt;

import com.sylelix.beans.Copy;
import com.sylelix.beans.EventWrapper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that edits a bean in a Form. The Form works on a copy: OK copies the edits back into the
 * bean given to open and returns it, Cancel returns null and leaves the bean as it was.
 */
public class BeanDialog extends Dialog {

	private Class _beanClass;

	private EventWrapper _wrapper;

	private boolean _layDescription;

	private Form _form;

	public BeanDialog(Shell parentShell, Class beanClass, EventWrapper wrapper, boolean layDescription) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		_beanClass = beanClass;
		_wrapper = wrapper;
		_layDescription = layDescription;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		_form = new Form(composite, SWT.NONE, _beanClass, _wrapper, _layDescription);
		return composite;
	}

	public Form getForm() {
		return _form;
	}

	public Object open(Object bean) {
		if (getShell() == null) {
			create();
		}
		Object copy;
		try {
			copy = bean.getClass().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("No public no-argument constructor: " + bean.getClass(), e);
		}
		Copy.to(bean, copy);
		_form.setBean(copy);
		if (open() != OK) {
			return null;
		}
		Copy.to(copy, bean);
		return bean;
	}
}
