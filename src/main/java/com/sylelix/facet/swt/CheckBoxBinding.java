/*
 * Binds a check button's selection to a bean property in both directions. bind registers this
 * object on the EventWrapper for property and state events under the property's name, and on the
 * button as a selection listener. On the way in, setBean and propertyChange convert the value with
 * the converter registered for boolean. On the way out, widgetSelected converts the selection to
 * the property's declared type before writing it. Each direction detaches its own listener around
 * the update so a write is not echoed back.
 */
package com.sylelix.facet.swt;

import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.StateChangeEvent;
import com.sylelix.beans.StateChangeListener;
import com.sylelix.beans.States;
import com.sylelix.facet.Binding;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.reflect.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

public class CheckBoxBinding implements Binding, PropertyChangeListener, StateChangeListener, SelectionListener {
	private Button _check;
	private Property _property;
	private EventWrapper _wrapper;
	/**
	 * Whether the button may be enabled once a bean is set.
	 */
	private boolean _selectable;

	private Object _bean;

	public CheckBoxBinding(Button check, Property property, EventWrapper wrapper, boolean selectable) {
		_check = check;
		_property = property;
		_wrapper = wrapper;
		_selectable = selectable;
 
		// Disabled until a non-null bean arrives; the white background is reapplied wherever the
		// button is disabled.
		_check.setEnabled(false);
		_check.setBackground(Colors.WHITE);
	}

	public void bind() {
		unbind();
		_wrapper.addPropertyChangeListener(_property.getName(), this);
		_wrapper.addStateChangeListener(_property.getName(), this);
		_check.addSelectionListener(this);
	}

	public void setBean(Object bean) {
		_bean = bean;
		if (_bean == null) {
			_check.setEnabled(false);
			_check.setBackground(Colors.WHITE);
			// With no bean the box is shown unchecked.
			_check.setSelection(false);
			return;
		}
		_check.setEnabled(_selectable);
		// Detached so setting the selection below cannot reach widgetSelected and write the value
		// back.
		_check.removeSelectionListener(this);
		try {
			// The property need not be Boolean itself; any value the boolean converter accepts
			// works, and a conversion failure goes to the error dialog with the selection left as
			// it was.
			boolean value = ((Boolean) ConvertUtil.lookup(boolean.class).convert(boolean.class, _property.read(bean))).booleanValue();
			_check.setSelection(value);
		} catch (Throwable t) {
			DialogUtil.showError(_check.getShell(), t);
		}
		_check.addSelectionListener(this);
	}

	public void unbind() {
		_wrapper.removePropertyChangeListener(_property.getName(), this);
		_wrapper.removeStateChangeListener(_property.getName(), this);
		_check.removeSelectionListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Events from beans other than the current one are ignored.
		if (evt.getSource() != _bean)
			return;
		_check.removeSelectionListener(this);
		try {
			boolean value = ((Boolean) ConvertUtil.lookup(boolean.class).convert(boolean.class, evt.getNewValue())).booleanValue();
			_check.setSelection(value);
		} catch (Throwable t) {
			DialogUtil.showError(_check.getShell(), t);
		}
		_check.addSelectionListener(this);
	}

	public void stateChange(StateChangeEvent evt) {
		// A read-only state disables the button; a writable state re-enables it only when
		// selectable and a bean is present.
		if (States.isReadOnly(evt.getStateCode())) {
			_check.setEnabled(false);
			_check.setBackground(Colors.WHITE);
		}
		if (States.isWritable(evt.getStateCode())) {
			_check.setEnabled(_selectable && _bean != null);
		}
	}

	/**
	 * Only widgetSelected writes to the bean; default selection does nothing.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		if (_bean == null)
			return;

		// Detached so the event fired below is not applied back to the button.
		_wrapper.removePropertyChangeListener(_property.getName(), this);
		try {
			Object old = _property.read(_bean);
			// The target type is loaded by its qualified name, so the property may be a Boolean or
			// any other type the converter can produce from a Boolean.
			Class clazz = SingletonClassLoader.getInstance().loadClass(this._property.getType().getQulifiedName());
			Object value = ConvertUtil.lookup(clazz).convert(clazz, new Boolean(_check.getSelection()));
			_property.write(_bean, value);
			_wrapper.firePropertyChange(new PropertyChangeEvent(_bean, _property.getName(), old, value));
		} catch (Throwable t) {
			DialogUtil.showError(_check.getShell(), t);
		}
		_wrapper.addPropertyChangeListener(_property.getName(), this);
	}
}
