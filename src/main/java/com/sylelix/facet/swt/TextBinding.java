/*
 * Binds an SWT Text field to one named property of a bean, in both directions. bind registers this
 * object with the EventWrapper for property and state events of that property name and with the
 * text field for modify events; setBean chooses the bean, sets editability and cursor, and shows
 * the property as text. Property changes are encoded by the optional ValueHandler or converted to
 * a string, and every text modification is decoded or converted back to the property's type,
 * written to the bean and announced through the wrapper. Each direction removes the other listener
 * while it writes, so its own update does not come back.
 */
package com.sylelix.facet.swt;

import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.StateChangeEvent;
import com.sylelix.beans.StateChangeListener;
import com.sylelix.beans.States;
import com.sylelix.facet.Binding;
import com.sylelix.facet.ValueHandler;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.converters.ConversionException;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.reflect.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * 基本的文本型绑定。<br>
 * 
 */
public class TextBinding implements Binding, PropertyChangeListener, StateChangeListener,
	ModifyListener {
    /**
     * 文本型组件。
     */
    private Text _text;

    /**
     * 属性。
     */
    private Property _property;

    /**
     * 属性的事件封装器。
     */
    private EventWrapper _wrapper;

    /**
     * 是否可编辑。
     */
    private boolean _editable;

    /**
     * 值处理。
     */
    private ValueHandler _handler;

    /**
     * 当前绑定的对象。
     */
    private Object _bean;

    /**
     * 构造函数。<br>
     * 
     * @param text 文本型组件
     * @param property 属性
     * @param wrapper 属性的事件封装器
     * @param editable 是否可编辑
     * @param handler 值处理
     */
    public TextBinding(Text text, Property property, EventWrapper wrapper, boolean editable, ValueHandler handler) {
	_text = text;
	_property = property;
	_wrapper = wrapper;
	_editable = editable;
	_handler = handler;

	// The field starts read-only with a white background, so an unbound field does not look greyed
	// out.
	_text.setEditable(false);
	_text.setBackground(Colors.WHITE);
    }

    /**
     * @see com.sylelix.facet.Binding#bind()
     */
    public void bind() {
	unbind();

	_wrapper.addPropertyChangeListener(_property.getName(), this);
	_wrapper.addStateChangeListener(_property.getName(), this);

	_text.addModifyListener(this);
    }

    /**
     * @see com.sylelix.facet.Binding#setBean(java.lang.Object)
     */
    public void setBean(Object bean) {
	_bean = bean;

	if (_bean == null) {
	    _text.setEditable(false);
	    _text.setBackground(Colors.WHITE);
	    // Clearing the text happens before any modify listener check, and modifyText returns early
	    // because the bean is already null.
	    _text.setText("");

	    return;
	}

	_text.setEditable(_editable);
	// A null cursor gives back the default text cursor; a read-only field shows the arrow cursor
	// instead.
	if (_editable)
	    _text.setCursor(null);
	else
	    _text.setCursor(_text.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	// Removed while the text is set from code, otherwise setText would fire modifyText and write
	// the shown value straight back to the bean.
	_text.removeModifyListener(this);

	try {
	    String str = null;
	    if (_handler != null)
		str = _handler.encode(_property.read(bean));
	    else
		str = ConvertUtil.convert(_property.read(bean));

	    // A null encoded or converted value is shown as an empty field.
	    _text.setText(str == null ? "" : str);
	} catch (Throwable t) {
	    DialogUtil.showError(_text.getShell(), t);
	}

	_text.addModifyListener(this);
    }

    /**
     * @see com.sylelix.facet.Binding#unbind()
     */
    public void unbind() {
	_wrapper.removePropertyChangeListener(_property.getName(), this);
	_wrapper.removeStateChangeListener(_property.getName(), this);

	_text.removeModifyListener(this);
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
	if (evt.getSource() != _bean)
	    return;

	// Detached so showing the new value does not fire modifyText and write it back; it is
	// reattached after the try/catch even on failure.
	_text.removeModifyListener(this);

	try {
	    String str = null;
	    if (_handler != null)
		str = _handler.encode(evt.getNewValue());
	    else
		str = ConvertUtil.convert(evt.getNewValue());

	    _text.setText(str == null ? "" : str);
	} catch (Throwable t) {
	    DialogUtil.showError(_text.getShell(), t);
	}

	_text.addModifyListener(this);
    }

    /**
     * @see com.sylelix.beans.StateChangeListener#stateChange(com.sylelix.beans.StateChangeEvent)
     */
    public void stateChange(StateChangeEvent evt) {
	if (States.isReadOnly(evt.getStateCode())) {
	    _text.setEditable(false);
	    _text.setBackground(Colors.WHITE);
	}

	if (States.isWritable(evt.getStateCode())) {
	    // Becoming writable makes the field editable only when it is editable and a bean is bound.
	    _text.setEditable(_editable && _bean != null);
	}

	// The cursor follows the field's editable state after both checks, whichever of them changed
	// it.
	if (_text.getEditable())
	    _text.setCursor(null);
	else
	    _text.setCursor(_text.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
    }

    /**
     * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
     */
    public void modifyText(ModifyEvent e) {
	if (_bean == null)
	    return;

	// Each keystroke writes through to the bean; this listener is detached so the event fired
	// below does not reset the text under the caret.
	_wrapper.removePropertyChangeListener(_property.getName(), this);

	try {
	    // Read first so the change event carries the previous value alongside the new one.
	    Object old = _property.read(_bean);
	    Object value = null;
	    if (_handler != null)
		value = _handler.decode(_text.getText());
	    else {
		Class clazz = SingletonClassLoader.getInstance().loadClass(
			_property.getType().getQulifiedName());
		value = ConvertUtil.lookup(clazz).convert(clazz, _text.getText());
	    }

	    _property.write(_bean, value);

	    _wrapper.firePropertyChange(new PropertyChangeEvent(_bean, _property.getName(), old,
		    value));
	} catch (ConversionException xe) {
	    // A number format failure on the exact text "-", which is what a user has typed when
	    // starting a negative number, writes the type's zero, converted from "0", and fires a
	    // change instead of showing an error. Other format errors, and other conversion failures,
	    // go to the error dialog.
	    if (xe.getCause() != null && xe.getCause() instanceof NumberFormatException) {
		if ("-".equals(_text.getText())) {
		    try {
			Class clazz = SingletonClassLoader.getInstance().loadClass(
				_property.getType().getQulifiedName());
			Object zero = ConvertUtil.lookup(clazz).convert(clazz, "0");
			Object old = _property.read(_bean);
			_property.write(_bean, zero);
			_wrapper.firePropertyChange(new PropertyChangeEvent(_bean, _property.getName(), old,
				zero));
		    } catch (Throwable t) {
			DialogUtil.showError(_text.getShell(), t);
		    }
		} else
		    DialogUtil.showError(_text.getShell(), xe);
	    } else
		DialogUtil.showError(_text.getShell(), xe);
	} catch (Throwable t) {
	    DialogUtil.showError(_text.getShell(), t);
	}

	// Focus is returned to the field after a possible error dialog, and the property listener is
	// re-added last, whatever happened.
	_text.setFocus();

	_wrapper.addPropertyChangeListener(_property.getName(), this);
    }
}
