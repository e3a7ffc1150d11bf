/*
 * Two-way binding between a CCombo and one bean property, where the combo's data holds Options
 * mapping stored keys to display labels. setBean shows the current value, propertyChange follows
 * model changes, modifyText writes user choices back and fires a change event, and stateChange
 * toggles enablement. bind() registers the listeners, and a non-null bean must be set before edits
 * reach the model. Each direction detaches the opposite listener while it works, so a change does
 * not echo back.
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

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

public class CComboBinding implements Binding, PropertyChangeListener, StateChangeListener, ModifyListener
{
	private CCombo _combo;
	private Property _property;
	private EventWrapper _wrapper;
	private boolean _editable;
	private ValueHandler _handler;	
	private Object _bean;

	public CComboBinding(CCombo combo, Property property, EventWrapper wrapper, boolean editable, ValueHandler handler)
	{
		_combo = combo;
		_property = property;
		_wrapper = wrapper;
		_editable = editable;
		_handler = handler;
		
		// Stays disabled until setBean receives a non-null bean.
		_combo.setEnabled(false);
		_combo.setBackground(Colors.WHITE);
		_combo.setVisibleItemCount(20);
	}
	
	public void bind()
	{
		// Unbinding first means repeated bind calls never register this listener twice.
		unbind();
		_wrapper.addPropertyChangeListener(_property.getName(), this);
		_wrapper.addStateChangeListener(_property.getName(), this);
		_combo.addModifyListener(this);
	}
	
	public void setBean(Object bean)
	{
		_bean = bean;

		if(_bean == null)
		{
			_combo.setEnabled(false);
			_combo.setBackground(Colors.WHITE);
			_combo.setText("");
			return;
		}
		
		_combo.setEnabled(_editable);
		// Detached so that setText below does not fire modifyText and write the value straight
		// back to the bean.
		_combo.removeModifyListener(this);
		try
		{
			String encoded = null;
			if(_handler != null)
			{
				encoded = _handler.encode(_property.read(bean));
			}
			else
			{
				encoded = ConvertUtil.convert(_property.read(bean));
			}
			// The value becomes a key string through the handler or ConvertUtil, and lableOf maps
			// that key to its label; a key with no label leaves the text empty.
			String value = ((Options)_combo.getData()).lableOf(encoded);
			_combo.setText(value == null ? "" : value);
		}
		catch(Throwable t)
		{
			DialogUtil.showError(_combo.getShell(), t);
		}
		// Re-attached on both the success and the error path, since the catch does not return.
		_combo.addModifyListener(this);
	}
	
	public void unbind()
	{
		_wrapper.removePropertyChangeListener(_property.getName(), this);
		_wrapper.removeStateChangeListener(_property.getName(), this);
		_combo.removeModifyListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		// The wrapper may report changes from other beans; only events from the current bean
		// update the combo.
		if(evt.getSource() != _bean)
		{
			return;
		}
		_combo.removeModifyListener(this);
		try
		{
			String encoded = null;
			if(_handler != null)
			{
				encoded = _handler.encode(evt.getNewValue());
			}
			else
			{
				encoded = ConvertUtil.convert(evt.getNewValue());
			}
			String value = ((Options)_combo.getData()).lableOf(encoded);
			_combo.setText(value == null ? "" : value);
		}
		catch(Throwable t)
		{
			DialogUtil.showError(_combo.getShell(), t);
		}
		_combo.addModifyListener(this);
	}
	
	public void stateChange(StateChangeEvent evt)
	{
		// Both checks run independently: read-only always disables, while writable re-enables only
		// an editable binding that has a bean.
		if(States.isReadOnly(evt.getStateCode()))
		{
			_combo.setEnabled(false);
			_combo.setBackground(Colors.WHITE);
		}

		if(States.isWritable(evt.getStateCode()))
		{
			_combo.setEnabled(_editable && _bean != null);
		}
	}
	
	public void modifyText(ModifyEvent e)
	{
		if(_bean == null)
		{
			return;
		}
		// Detached so that the event fired below does not come back through propertyChange and
		// reset the text mid-edit.
		_wrapper.removePropertyChangeListener(_property.getName(), this);
	  try
	  {
	  	// The label is mapped back to its key with valueOf. The key is then decoded by the
	  	// handler, or else converted with the registered converter for the property's declared
	  	// class. The old value is read first so the event carries both values.
	  	String key = ((Options)_combo.getData()).valueOf(_combo.getText());
			Object old = _property.read(_bean);
			Object value = null;
			if(_handler != null)
			{
				value = _handler.decode(key);
			}
			else
			{
				Class clazz = SingletonClassLoader.getInstance().loadClass(_property.getType().getQulifiedName());
				value = ConvertUtil.lookup(clazz).convert(clazz, key);
			}
			_property.write(_bean, value);
			_wrapper.firePropertyChange(new PropertyChangeEvent(_bean, _property.getName(), old, value));
	  }
	  catch (Throwable t) 
	  {
			DialogUtil.showError(_combo.getShell(), t);
	  }
		// Restored even when the write failed, because the catch does not return.
		_wrapper.addPropertyChangeListener(_property.getName(), this);
	}
}
