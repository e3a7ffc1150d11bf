/*
 * Binds a Combo to a bean property through the Options object stored as the combo's data, which
 * maps stored value strings to displayed labels. bind registers this object on the EventWrapper
 * for property and state events under the property's name, and on the combo as a modify listener.
 * setBean and propertyChange encode the value to a string and show its label. modifyText maps the
 * current text back to a value string, decodes it and writes it. Each direction detaches its own
 * listener around the update so a write is not echoed back.
 */
package com.sylelix.facet.swt;

import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.StateChangeEvent;
import com.sylelix.beans.StateChangeListener;
import com.sylelix.beans.States;
import com.sylelix.facet.Binding;
import com.sylelix.facet.ValueHandler;
import com.sylelix.lang.Options;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.reflect.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

public class ComboBinding implements Binding, PropertyChangeListener, StateChangeListener, ModifyListener {
	private Combo _combo;
	private Property _property;
	private EventWrapper _wrapper;
	private boolean _editable;
	/**
	 * Optional; when null, ConvertUtil turns values into strings and back.
	 */
	private ValueHandler _handler;

	private Object _bean;

	public ComboBinding(Combo combo, Property property, EventWrapper wrapper, boolean editable, ValueHandler handler) {
		_combo = combo;
		_property = property;
		_wrapper = wrapper;
		_editable = editable;
		_handler = handler;

		// Disabled until setBean receives a non-null bean.
		_combo.setEnabled(false);
		_combo.setBackground(Colors.WHITE);
		// The drop-down shows up to 20 items before scrolling.
		_combo.setVisibleItemCount(20);
	}

	public void bind() {
		unbind();
		_wrapper.addPropertyChangeListener(_property.getName(), this);
		_wrapper.addStateChangeListener(_property.getName(), this);
		_combo.addModifyListener(this);
	}

	public void setBean(Object bean) {
		_bean = bean;
		if (_bean == null) {
			_combo.setEnabled(false);
			_combo.setBackground(Colors.WHITE);
			// With no bean the shown text is cleared.
			_combo.setText("");
			return;
		}
		_combo.setEnabled(_editable);
		// Detached so setText below does not run modifyText and write the value back.
		_combo.removeModifyListener(this);
		try {
			String str = null;
			if (_handler != null) {
				str = _handler.encode(_property.read(bean));
			} else {
				str = ConvertUtil.convert(_property.read(bean));
			}
			// The combo's data must already be an Options; a missing or different data object
			// makes this throw and ends in the error dialog.
			String value = ((Options) _combo.getData()).lableOf(str);
			// A value with no label clears the text rather than showing the raw value.
			_combo.setText(value == null ? "" : value);
		} catch (Throwable t) {
			DialogUtil.showError(_combo.getShell(), t);
		}
		_combo.addModifyListener(this);
	}

	public void unbind() {
		_wrapper.removePropertyChangeListener(_property.getName(), this);
		_wrapper.removeStateChangeListener(_property.getName(), this);
		_combo.removeModifyListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Events from beans other than the current one are ignored.
		if (evt.getSource() != _bean)
			return;
		_combo.removeModifyListener(this);
		try {

			String str = null;
			if (_handler != null) {
				str = _handler.encode(evt.getNewValue());
			} else {
				str = ConvertUtil.convert(evt.getNewValue());
			}
			String value = ((Options) _combo.getData()).lableOf(str);
			_combo.setText(value == null ? "" : value);
		} catch (Throwable t) {
			DialogUtil.showError(_combo.getShell(), t);
		}
		_combo.addModifyListener(this);
	}

	public void stateChange(StateChangeEvent evt) {
		// A read-only state disables the combo; a writable state re-enables it only when editable
		// and a bean is present.
		if (States.isReadOnly(evt.getStateCode())) {
			_combo.setEnabled(false);
			_combo.setBackground(Colors.WHITE);
		}
		if (States.isWritable(evt.getStateCode())) {
			_combo.setEnabled(_editable && _bean != null);
		}
	}

	/**
	 * Runs on each text modification, so the bean is written every time the text changes, not only
	 * when an item is picked.
	 */
	public void modifyText(ModifyEvent e) {

		if (_bean == null)
			return;

		_wrapper.removePropertyChangeListener(_property.getName(), this);
		try {

			// Options maps the displayed label back to its value string before decoding.
			String str = ((Options) _combo.getData()).valueOf(_combo.getText());
			Object old = _property.read(_bean);
			Object value = null;
			if (_handler != null) {
				value = _handler.decode(str);
			} else {
				// Without a handler, the property's declared type is loaded by its qualified name
				// and the string is converted to it.
				Class clazz = SingletonClassLoader.getInstance().loadClass(this._property.getType().getQulifiedName());
				value = ConvertUtil.lookup(clazz).convert(clazz, str);
			}

			_property.write(_bean, value);
			// The event carries the value read before the write as the old value.
			_wrapper.firePropertyChange(new PropertyChangeEvent(_bean, _property.getName(), old, value));
		} catch (Throwable t) {
			DialogUtil.showError(_combo.getShell(), t);
		}
		_wrapper.addPropertyChangeListener(_property.getName(), this);
	}

}
