/*
 * Keeps an SWT Scale and one named property of a bean in step, in both directions. bind registers
 * this object with the EventWrapper for property and state events of that property name and with
 * the scale for selection events; setBean then chooses the bean and pushes its current value into
 * the scale. A property change is turned into an int selection, and a user move of the scale is
 * turned back into the property's type, written to the bean and announced through the wrapper.
 * Each direction detaches the opposite listener while it writes, so its own update does not come
 * back to it.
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
import com.sylelix.lang.converters.Converter;
import com.sylelix.lang.reflect.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Scale;

/**
 * 刻度条与属性值的绑定。<br>
 * 
 */
public class ScaleBinding implements Binding, PropertyChangeListener, StateChangeListener,
	SelectionListener {
    private Scale _scale;
    private Property _property;
    private EventWrapper _wrapper;
    private boolean _editable;
    private ValueHandler _handler;
    /**
     * Stays null until setBean gives a bean; while it is null, selection events are ignored and
     * the scale is kept disabled.
     */
    private Object _bean;

    public ScaleBinding(Scale scale, Property property, EventWrapper wrapper, boolean editable, ValueHandler handler) {
	_scale = scale;
	_property = property;
	_wrapper = wrapper;
	_editable = editable;
	_handler = handler;

	// The scale starts disabled and is only enabled by setBean with a non-null bean, or by a
	// writable state once a bean is set.
	_scale.setEnabled(false);
    }

    /**
     * @see com.sylelix.facet.Binding#bind()
     */
    public void bind() {
	// Unregistering first lets bind be called repeatedly without adding this binding twice to the
	// wrapper or the scale.
	unbind();

	_wrapper.addPropertyChangeListener(_property.getName(), this);
	_wrapper.addStateChangeListener(_property.getName(), this);

	_scale.addSelectionListener(this);
    }

    /**
     * @see com.sylelix.facet.Binding#setBean(java.lang.Object)
     */
    public void setBean(Object bean) {
	_bean = bean;

	if (_bean == null) {
	    _scale.setEnabled(false);
	    _scale.setSelection(0);

	    return;
	}

	_scale.setEnabled(_editable);
	// The selection listener is off while the scale is set from code, so that change cannot be
	// taken for a user move and written back to the bean.
	_scale.removeSelectionListener(this);

	try {
	    // With a handler, the value is first encoded by it and the result converted to int;
	    // without one, the raw property value is converted directly. A read or conversion failure
	    // is shown in an error dialog and the selection is left as it was.
	    Converter converter = ConvertUtil.lookup(int.class);
	    Integer v = null;
	    if (_handler != null)
		v = (Integer) converter.convert(int.class, _handler.encode(_property.read(bean)));
	    else
		v = (Integer) converter.convert(int.class, _property.read(bean));

	    _scale.setSelection(v.intValue());
	} catch (Throwable t) {
	    DialogUtil.showError(_scale.getShell(), t);
	}

	// Re-added after the try/catch, so the listener returns even when reading or converting
	// failed.
	_scale.addSelectionListener(this);
    }

    /**
     * @see com.sylelix.facet.Binding#unbind()
     */
    public void unbind() {
	_wrapper.removePropertyChangeListener(_property.getName(), this);
	_wrapper.removeStateChangeListener(_property.getName(), this);

	_scale.removeSelectionListener(this);
    }

    /**
     * @see com.sylelix.beans.StateChangeListener#stateChange(com.sylelix.beans.StateChangeEvent)
     */
    public void stateChange(StateChangeEvent evt) {
	if (States.isReadOnly(evt.getStateCode()))
	    _scale.setEnabled(false);

	// Enabling needs both the editable flag and a bound bean, so a writable state cannot enable a
	// scale that has no bean.
	if (States.isWritable(evt.getStateCode()))
	    _scale.setEnabled(_editable && _bean != null);
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
	// Events whose source is not the bean bound right now are ignored.
	if (evt.getSource() != _bean)
	    return;

	_scale.removeSelectionListener(this);

	try {
	    Converter converter = ConvertUtil.lookup(int.class);
	    Integer v = null;
	    if (_handler != null)
		v = (Integer) converter.convert(int.class, _handler.encode(evt.getNewValue()));
	    else
		v = (Integer) converter.convert(int.class, evt.getNewValue());

	    _scale.setSelection(v.intValue());
	} catch (Throwable t) {
	    DialogUtil.showError(_scale.getShell(), t);
	}

	_scale.addSelectionListener(this);
    }

    /**
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.
     *      SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    /**
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent
     *      )
     */
    public void widgetSelected(SelectionEvent e) {
	if (_bean == null)
	    return;

	// Removed while writing, so the firePropertyChange below does not call propertyChange on this
	// binding and reset the scale; it is re-added at the end whatever the outcome.
	_wrapper.removePropertyChangeListener(_property.getName(), this);

	try {
	    // The old value is read before the write so the fired event carries both values.
	    Object old = _property.read(_bean);
	    Object value = null;
	    if (_handler != null)
		value = _handler.decode(_scale.getSelection() + "");
	    else {
		// Without a handler, the selection is sent as a decimal string; for example selection 42
		// becomes "42", which the converter for the property's declared type, loaded by its name,
		// turns into the value to write.
		Class clazz = SingletonClassLoader.getInstance().loadClass(
			_property.getType().getQulifiedName());
		value = ConvertUtil.lookup(clazz).convert(clazz, _scale.getSelection() + "");
	    }

	    _property.write(_bean, value);

	    _wrapper.firePropertyChange(new PropertyChangeEvent(_bean, _property.getName(), old,
		    value));
	} catch (Throwable t) {
	    DialogUtil.showError(_scale.getShell(), t);
	}

	_scale.setFocus();

	_wrapper.addPropertyChangeListener(_property.getName(), this);
    }
}
