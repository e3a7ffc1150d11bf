/*
 * Keeps a list widget wrapped by CList in step with an array-valued bean property, in both
 * directions. bind registers this object on the EventWrapper for property and state events under
 * the property's name, and on the CList as its listener. setBean loads the current value,
 * propertyChange reloads it when the wrapper reports a change from the current bean, and
 * listChanged writes the items back and fires a change event. Elements become item strings through
 * the ValueHandler when one is given, otherwise through ConvertUtil. Each direction detaches its
 * own listener around the update so that a write does not echo back into itself.
 */
package com.sylelix.facet.swt;

import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.StateChangeEvent;
import com.sylelix.beans.StateChangeListener;
import com.sylelix.beans.States;
import com.sylelix.facet.Binding;
import com.sylelix.facet.ValueHandler;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.reflect.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class CListBinding implements Binding, PropertyChangeListener, StateChangeListener, CListListner {
	private CList _list;
	private Property _property;
	private EventWrapper _wrapper;
	/**
	 * Whether the list may be enabled once a bean is set; state events reapply it rather than
	 * enabling unconditionally.
	 */
	private boolean _editable;
	/**
	 * Optional; when null, ConvertUtil handles both directions.
	 */
	private ValueHandler _handler;

	/**
	 * Current bean: null disables and empties the list and makes listChanged ignore edits, and
	 * propertyChange compares event sources against it by identity.
	 */
	private Object _bean;

	public CListBinding(CList list, Property property, EventWrapper wrapper, boolean editable, ValueHandler handler) {
		_list = list;
		_property = property;
		_wrapper = wrapper;
		_editable = editable;
		_handler = handler;

		// The list stays disabled until setBean receives a non-null bean.
		_list.setEnabled(false);
	}

	public void bind() {
		// Unbinding first means a repeated bind does not register this object twice.
		unbind();
		_wrapper.addPropertyChangeListener(_property.getName(), this);
		_wrapper.addStateChangeListener(_property.getName(), this);
		_list.addListener(this);
	}

	public void setBean(Object bean) {
		_bean = bean;
		if (_bean == null) {
			_list.setEnabled(false);
			_list.getList().removeAll();
			return;
		}

		_list.setEnabled(_editable);
		// While the items are replaced the binding is not listening, so the value just read is not
		// written straight back to the bean.
		_list.removeListener(this);
		try {
			String[] strs = null;
			if (_handler != null) {
				// The property value must be an Object[] or null; for example, a value holding two
				// elements with a handler gives two items, each made by encode.
				Object[] vs = (Object[]) _property.read(bean);
				if (vs != null) {
					int len = vs.length;
					strs = new String[len];
					for (int i = 0; i < len; i++) {
						strs[i] = _handler.encode(vs[i]);
					}
				}
			} else {
				strs = ConvertUtil.convert((Object[]) _property.read(bean));
			}
			String str = "";
			if (strs != null) {
				for (int i = 0; i < strs.length; i++) {
					if (i > 0)
						str += "\r\n";
					str += strs[i];
				}
			}
			// A null value clears the list rather than leaving the previous bean's items.
			_list.getList().setItems(strs != null ? strs : new String[0]);
		} catch (Throwable t) {
			// Read, encode and convert failures are shown to the user, and the listener is still
			// re-attached afterwards.
			DialogUtil.showError(_list.getShell(), t);
		}
		_list.addListener(this);
	}

	public void unbind() {
		_wrapper.removePropertyChangeListener(_property.getName(), this);
		_wrapper.removeStateChangeListener(_property.getName(), this);
		_list.removeListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Events for other beans sharing the same wrapper are ignored.
		if (evt.getSource() != _bean)
			return;
		_list.removeListener(this);
		try {
			String[] strs = null;
			if (_handler != null) {
				Object[] vs = (Object[]) evt.getNewValue();
				if (vs != null) {
					int len = vs.length;
					strs = new String[len];
					for (int i = 0; i < len; i++) {
						strs[i] = _handler.encode(vs[i]);						
					}
				}
			} else {
				strs = ConvertUtil.convert((Object[]) evt.getNewValue());
			}
			String str = "";
			if (strs != null) {
				for (int i = 0; i < strs.length; i++) {
					if (i > 0)
						str += "\r\n";
					str += strs[i];
				}
			}
			_list.getList().setItems(strs != null ? strs : new String[0]);
		} catch (Throwable t) {
			DialogUtil.showError(_list.getShell(), t);
		}
		_list.addListener(this);
	}

	public void stateChange(StateChangeEvent evt) {
		// A code that is neither read-only nor writable leaves the enabled state as it is.
		if (States.isReadOnly(evt.getStateCode())) {
			_list.setEnabled(false);
		}
		if (States.isWritable(evt.getStateCode())) {
			_list.setEnabled(_editable && _bean != null);
		}
	}

	public void listChanged(CList source) {
		if (_bean == null)
			return;

		// Detached so the event fired below does not come back into propertyChange and rebuild the
		// list that was just edited.
		_wrapper.removePropertyChangeListener(_property.getName(), this);
		try {
			String[] strs = _list.getList().getItems();
			if (strs == null) {
				strs = new String[0];
			}
			// The old value is read before the write so the fired event carries both values.
			Object old = _property.read(_bean);
			Object[] values = null;
			if(_handler!=null) {
				int len = strs.length;
				values = new Object[len];
				for (int i = 0; i < len; i++) {
					values[i] = _handler.decode(strs[i]);						
				}
			}else {
				// Without a handler, the property's declared type is loaded by its qualified name
				// and the whole String array is converted to it in one call.
				Class clazz = SingletonClassLoader.getInstance().loadClass(this._property.getType().getQulifiedName());
				values = (Object[]) ConvertUtil.lookup(clazz).convert(clazz, strs);
			}
			_property.write(_bean, values);
			_wrapper.firePropertyChange(new PropertyChangeEvent(_bean, _property.getName(), old, values));
		} catch (Throwable t) {
			DialogUtil.showError(_list.getShell(), t);
		}
		// Focus returns to the list after the edit, including after an error dialog.
		_list.setFocus();
		_wrapper.addPropertyChangeListener(_property.getName(), this);
	}

}
