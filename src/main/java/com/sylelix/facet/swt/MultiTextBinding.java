/*
 * Shows an array-valued bean property in a multi-line Text, one element per line, and writes typed
 * edits back. Elements are encoded and decoded either by the ValueHandler or, without one, by
 * ConvertUtil using the property's declared type. setBean and propertyChange fill the field,
 * modifyText parses it, writes the property and fires a change through the EventWrapper, and
 * stateChange sets editability and cursor. Each direction detaches the opposite listener while it
 * works so changes do not loop.
 */
package com.sylelix.facet.swt;

import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.StateChangeEvent;
import com.sylelix.beans.StateChangeListener;
import com.sylelix.beans.States;
import com.sylelix.facet.Binding;
import com.sylelix.facet.ValueHandler;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.converters.ConversionException;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.reflect.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

public class MultiTextBinding implements Binding, PropertyChangeListener,
		StateChangeListener, ModifyListener {
	private Text _text;

	private Property _property;

	private EventWrapper _wrapper;

	private boolean _editable = false;

	private ValueHandler _handler;

	private Object _bean;

	public MultiTextBinding(Text text, Property property,
			EventWrapper wrapper, boolean editable, ValueHandler handler) {
		_text = text;
		_property = property;
		_wrapper = wrapper;
		_editable = editable;
		_handler = handler;

		// The field stays read-only until setBean supplies a bean.
		_text.setEditable(false);
		_text.setBackground(Colors.WHITE);
	}

	public void bind() {
		unbind();
		_wrapper.addPropertyChangeListener(_property.getName(), this);
		_wrapper.addStateChangeListener(_property.getName(), this);
		_text.addModifyListener(this);
	}

	public void setBean(Object bean) {
		_bean = bean;
		if (_bean == null) {
			_text.setEditable(false);
			_text.setBackground(Colors.WHITE);
			_text.setText("");
			return;
		}

		_text.setEditable(_editable);

		if (_editable) {
			_text.setCursor(null);
		} else {
			_text.setCursor(_text.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		}

		// SWT fires a modify event on setText, so the listener is removed to keep this reload from
		// being written back as an edit.
		_text.removeModifyListener(this);
		try {
			// 1 encode the values
			String[] strs = null;
			// With a handler each element is encoded on its own; otherwise ConvertUtil converts
			// the whole array. A null array leaves strs null and the field empty.
			if (_handler != null) {
				Object[] vs = (Object[]) _property.read(bean);
				if (vs != null) {
					int len = vs.length;
					strs = new String[len];
					for (int i = 0; i < len; i++)
						strs[i] = _handler.encode(vs[i]);
				}
			} else {
				strs = ConvertUtil.convert((Object[]) _property.read(bean));
			}

			// 2 one value per line
			String str = "";
			// Lines are joined with CRLF; for example {1, 2, 3} gives "1\r\n2\r\n3".
			if (strs != null) {
				for (int i = 0; i < strs.length; i++) {
					if (i > 0) {
						str += "\r\n";
					}
					str += strs[i];
				}
			}

			_text.setText((str == null) ? "" : str);
		} catch (Throwable t) {
			DialogUtil.showError(_text.getShell(), t);
		}
		_text.addModifyListener(this);
	}

	public void unbind() {
		_wrapper.removePropertyChangeListener(_property.getName(), this);
		_wrapper.removeStateChangeListener(_property.getName(), this);
		_text.removeModifyListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Events for other beans sharing the wrapper are ignored.
		if (evt.getSource() != _bean)
			return;

		_text.removeModifyListener(this);
		try {
			// 1 encode the values
			String[] strs = null;
			if (_handler != null) {
				Object[] vs = (Object[]) evt.getNewValue();
				if (vs != null) {
					int len = vs.length;
					strs = new String[len];
					for (int i = 0; i < len; i++)
						strs[i] = _handler.encode(vs[i]);
				}
			} else {
				strs = ConvertUtil.convert((Object[]) evt.getNewValue());
			}

			// 2 one value per line
			String str = "";
			if (strs != null) {
				for (int i = 0; i < strs.length; i++) {
					if (i > 0) {
						str += "\r\n";
					}
					str += strs[i];
				}
			}

			_text.setText((str == null) ? "" : str);
		} catch (Throwable t) {
			DialogUtil.showError(_text.getShell(), t);
		}
		_text.addModifyListener(this);
	}

	public void stateChange(StateChangeEvent evt) {
		if (States.isReadOnly(evt.getStateCode())) {
			_text.setEditable(false);
			_text.setBackground(Colors.WHITE);
		}
		if (States.isWritable(evt.getStateCode())) {
			_text.setEditable(_editable && _bean != null);
		}
		// The cursor follows the resulting editability: the default cursor when editable, an arrow
		// when read-only.
		if (_text.getEditable()) {
			_text.setCursor(null);
		} else {
			_text.setCursor(_text.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		}
	}

	public void modifyText(ModifyEvent e) {
		if (_bean == null)
			return;

		// The own property listener is detached so the change fired below does not rewrite the
		// text while the user types.
		_wrapper.removePropertyChangeListener(_property.getName(), this);
		try {
			// 1 split the text into lines
			String[] strs = new String[0];
			// Empty text yields no values rather than one empty string.
			if (_text.getText().length() > 0) {
				strs = StringUtil.split(_text.getText(), "\r\n");
			}

			// The old value is read before the write so the event carries both.
			Object old = _property.read(_bean);

			// 2 decode to the property type
			Object[] values = null;
			if (_handler != null) {
				int len = strs.length;
				values = new Object[len];
				for (int i = 0; i < len; i++)
					values[i] = _handler.decode(strs[i]);
			} else {
				// The converter is chosen by the property's declared type, loaded through
				// SingletonClassLoader, and converts all lines at once.
				Class clazz = SingletonClassLoader.getInstance().loadClass(
						_property.getType().getQulifiedName());
				values = (Object[]) ConvertUtil.lookup(clazz)
						.convert(clazz, strs);
			}
			// 3 write back and notify
			_property.write(_bean, values);
			_wrapper.firePropertyChange(new PropertyChangeEvent(_bean, _property
					.getName(), old, values));
		} catch (ConversionException xe) {
			// A lone minus sign fails number parsing; it is stored as the converted value of {"0"}
			// instead of raising an error, while other number failures still show the dialog.
			if (xe.getCause() != null
					&& xe.getCause() instanceof NumberFormatException) {
				if ("-".equals(_text.getText())) {
					try {
						Class clazz = SingletonClassLoader.getInstance().loadClass(
								_property.getType().getQulifiedName());
						Object[] zero = (Object[]) ConvertUtil.lookup(clazz)
								.convert(clazz, new String[] { "0" });
						Object old = _property.read(_bean);
						_property.write(_bean, zero);
						_wrapper.firePropertyChange(new PropertyChangeEvent(_bean,
								_property.getName(), old, zero));
					} catch (Throwable t) {
						DialogUtil.showError(_text.getShell(), t);
					}
				} else {
					DialogUtil.showError(_text.getShell(), xe);
				}
			} else {
				DialogUtil.showError(_text.getShell(), xe);
			}
		} catch (Throwable t) {
			DialogUtil.showError(_text.getShell(), t);
		}
		// Focus returns to the field after every edit, including after an error dialog.
		_text.setFocus();
		_wrapper.addPropertyChangeListener(_property.getName(), this);
	}
}
