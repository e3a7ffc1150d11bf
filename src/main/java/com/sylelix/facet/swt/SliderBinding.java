/*
 * Keeps an SWT Slider and one named property of a bean in step, in both directions. bind registers
 * this object with the EventWrapper for property and state events of that property name and with
 * the slider for selection events; setBean then picks the bean and loads its current value into
 * the slider. Property changes become an int selection through the optional ValueHandler and the
 * int converter, and user drags become a value of the property's type that is written to the bean
 * and announced through the wrapper. Each direction removes the opposite listener while it
 * updates, so its own change does not come back to it.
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
import org.eclipse.swt.widgets.Slider;

/**
 * 滑块与属性值的绑定。<br>
 * 
 */
public class SliderBinding implements Binding, PropertyChangeListener, StateChangeListener,
	SelectionListener {
    /**
     * 滑块。
     */
    private Slider _slider;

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
     * @param slider 滑块
     * @param property 属性
     * @param wrapper 属性的事件封装器
     * @param editable 是否可编辑
     * @param handler 值处理
     */
    public SliderBinding(Slider slider, Property property, EventWrapper wrapper, boolean editable,
	    ValueHandler handler) {
	_slider = slider;
	_property = property;
	_wrapper = wrapper;
	_editable = editable;
	_handler = handler;

	// Disabled until setBean supplies a non-null bean, or a writable state arrives after one is
	// set.
	_slider.setEnabled(false);
    }

    /**
     * @see com.sylelix.facet.Binding#bind()
     */
    public void bind() {
	// Clearing the registrations first keeps a repeated bind from registering this binding twice.
	unbind();

	_wrapper.addPropertyChangeListener(_property.getName(), this);
	_wrapper.addStateChangeListener(_property.getName(), this);

	_slider.addSelectionListener(this);
    }

    /**
     * @see com.sylelix.facet.Binding#setBean(java.lang.Object)
     */
    public void setBean(Object bean) {
	_bean = bean;

	// With no bean, the slider is disabled and reset to 0, and the listeners stay as they are.
	if (_bean == null) {
	    _slider.setEnabled(false);
	    _slider.setSelection(0);

	    return;
	}

	_slider.setEnabled(_editable);
	// Taken off during the programmatic setSelection, so loading the bean's value cannot be
	// treated as a user edit and written back.
	_slider.removeSelectionListener(this);

	try {
	    // A handler, if present, encodes the property value first and the int converter turns that
	    // result into the selection. Any failure is reported in an error dialog and the slider
	    // keeps its previous position.
	    Converter converter = ConvertUtil.lookup(int.class);
	    Integer v = null;
	    if (_handler != null)
		v = (Integer) converter.convert(int.class, _handler.encode(_property.read(bean)));
	    else
		v = (Integer) converter.convert(int.class, _property.read(bean));

	    _slider.setSelection(v.intValue());
	} catch (Throwable t) {
	    DialogUtil.showError(_slider.getShell(), t);
	}

	// Restored outside the try block, so a failed read or conversion still leaves the slider
	// listening.
	_slider.addSelectionListener(this);
    }

    /**
     * @see com.sylelix.facet.Binding#unbind()
     */
    public void unbind() {
	_wrapper.removePropertyChangeListener(_property.getName(), this);
	_wrapper.removeStateChangeListener(_property.getName(), this);

	_slider.removeSelectionListener(this);
    }

    /**
     * @see com.sylelix.beans.StateChangeListener#stateChange(com.sylelix.beans.StateChangeEvent)
     */
    public void stateChange(StateChangeEvent evt) {
	if (States.isReadOnly(evt.getStateCode()))
	    _slider.setEnabled(false);

	if (States.isWritable(evt.getStateCode()))
	    _slider.setEnabled(_editable && _bean != null);
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
	// Only changes raised for the currently bound bean move the slider.
	if (evt.getSource() != _bean)
	    return;

	_slider.removeSelectionListener(this);

	try {
	    Converter converter = ConvertUtil.lookup(int.class);
	    Integer v = null;
	    if (_handler != null)
		v = (Integer) converter.convert(int.class, _handler.encode(evt.getNewValue()));
	    else
		v = (Integer) converter.convert(int.class, evt.getNewValue());

	    _slider.setSelection(v.intValue());
	} catch (Throwable t) {
	    DialogUtil.showError(_slider.getShell(), t);
	}

	_slider.addSelectionListener(this);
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

	// Detached so the event fired below does not call propertyChange on this binding and set the
	// slider again; it is reattached after the try/catch whatever happens.
	_wrapper.removePropertyChangeListener(_property.getName(), this);

	try {
	    // Read before writing so the change event reports the previous value.
	    Object old = _property.read(_bean);
	    Object value = null;
	    if (_handler != null)
		value = _handler.decode(_slider.getSelection() + "");
	    else {
		Class clazz = SingletonClassLoader.getInstance().loadClass(
			_property.getType().getQulifiedName());
		value = ConvertUtil.lookup(clazz).convert(clazz, _slider.getSelection() + "");
	    }

	    _property.write(_bean, value);

	    _wrapper.firePropertyChange(new PropertyChangeEvent(_bean, _property.getName(), old,
		    value));
	} catch (Throwable t) {
	    DialogUtil.showError(_slider.getShell(), t);
	}

	_slider.setFocus();

	_wrapper.addPropertyChangeListener(_property.getName(), this);
    }
}
