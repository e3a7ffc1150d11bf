/*
 * Links a CResource control to a bean property holding a Resource, in both directions. bind
 * registers this object on the EventWrapper for property and state events under the property's
 * name, and on the control as a CResourceListener. setBean and propertyChange push the bean's
 * value into the control, and modifyResource writes the control's value back and fires a change
 * event. Because CResource.setResource always notifies its listeners, each path into the control
 * detaches this listener first, and the write path detaches the property listener so its own event
 * is not applied back.
 */
package com.sylelix.facet.swt;

import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.StateChangeEvent;
import com.sylelix.beans.StateChangeListener;
import com.sylelix.beans.States;
import com.sylelix.facet.Binding;
import com.sylelix.io.Resource;
import com.sylelix.lang.reflect.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class CResourceBinding implements Binding, CResourceListener, PropertyChangeListener, StateChangeListener {
	private CResource _control;
	private Property _property;
	private EventWrapper _wrapper;
	private boolean _editable;
	/**
	 * Current bean; null disables the control and makes modifyResource ignore changes.
	 */
	private Object _bean;

	public CResourceBinding(CResource control, Property property, EventWrapper wrapper, boolean editable) {
		_control = control;
		_property = property;
		_wrapper = wrapper;
		_editable = editable;

		// Unlike the other bindings, the control starts enabled when the binding is editable, even
		// before a bean is set.
		_control.setEnabled(editable);
		_control.setBackground(Colors.WHITE);
	}

	public void bind() {
		unbind();
		_wrapper.addPropertyChangeListener(_property.getName(), this);
		_wrapper.addStateChangeListener(_property.getName(), this);
		_control.addCResourceListener(this);
	}

	public void setBean(Object bean) {
		_bean = bean;
		if (_bean == null) {
			_control.setEnabled(false);
			// Clearing the control here still notifies any other registered listeners; this
			// binding ignores it because the bean is null.
			_control.setResource(null);
			return;
		}
		_control.setEnabled(_editable);
		// Without detaching, setResource would call modifyResource and write the value just read
		// back to the bean.
		_control.removeCResourceListener(this);
		try {
			Resource r = (Resource) _property.read(bean);
			_control.setResource(r);
		} catch (Throwable t) {
			DialogUtil.showError(_control.getShell(), t);
		}
		_control.addCResourceListener(this);
	}

	public void unbind() {
		_wrapper.removePropertyChangeListener(_property.getName(), this);
		_wrapper.removeStateChangeListener(_property.getName(), this);
		_control.removeCResourceListener(this);
	}

	public void modifyResource(CResource source, Resource newValue) {
		if (_bean == null)
			return;
		_wrapper.removePropertyChangeListener(_property.getName(), this);
		try {
			// The old value is captured before the write so the fired event carries both values.
			Object old = _property.read(_bean);
			_property.write(_bean, newValue);
			_wrapper.firePropertyChange(new PropertyChangeEvent(_bean, _property.getName(), old, newValue));
		} catch (Throwable t) {
			DialogUtil.showError(_control.getShell(), t);
		}
		_wrapper.addPropertyChangeListener(_property.getName(), this);
	}

	public void stateChange(StateChangeEvent evt) {
		if (States.isReadOnly(evt.getStateCode())) {
			_control.setEnabled(false);
		}
		if (States.isWritable(evt.getStateCode())) {
			// Writable state enables the control only when editable and a bean is present.
			_control.setEnabled(_editable && _bean != null);
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Only events whose source is the current bean are applied.
		if (evt.getSource() != _bean)
			return;
		_control.removeCResourceListener(this);
		try {
			// A new value that is not a Resource fails the cast and is reported through the error
			// dialog.
			Resource r = (Resource) evt.getNewValue();
			_control.setResource(r);
		} catch (Throwable t) {
			DialogUtil.showError(_control.getShell(), t);
		}

		_control.addCResourceListener(this);
	}

}
