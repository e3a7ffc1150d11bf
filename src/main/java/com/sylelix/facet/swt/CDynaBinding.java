/*
 * Two-way link between a CDyna control and one property of a bean, through an EventWrapper that
 * carries property and state events by property name. Edits made in the control are written to the
 * bean and re-announced as property changes; property changes from the bean are pushed into the
 * control. Each direction briefly unregisters this binding on the other side, so an update does
 * not bounce back. bind registers the listeners and setBean supplies the bean.
 */
package com.sylelix.facet.swt;

import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.StateChangeEvent;
import com.sylelix.beans.StateChangeListener;
import com.sylelix.beans.States;
import com.sylelix.facet.Binding;
import com.sylelix.lang.reflect.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class CDynaBinding implements Binding, PropertyChangeListener, StateChangeListener, CDynaListener {
	    
	private CDyna _control;
		  
	private Property _property;
	private EventWrapper _wrapper;
		      
	/**
	 * Upper bound for enabling: when this is false, neither setBean nor a state change enables the
	 * control.
	 */
	private boolean _editable;
	    		  
	private Object _bean;
	
	public CDynaBinding(CDyna control,Property property,
			EventWrapper wrapper,boolean editable){
						
		_control=control;
				
		_property=property;
		_wrapper=wrapper;        		
				
		_editable=editable;
		
		_control.setEnabled(editable);
		_control.setBackground(Colors.WHITE);
	}
		
		
	public void bind(){
		  
		// Removes any earlier registration first, so repeated bind calls do not stack listeners.
		unbind();
		
		_wrapper.addPropertyChangeListener(_property.getName(),this);        		
		_wrapper.addStateChangeListener(_property.getName(),this);
		
		_control.addCDynaListener(this);        		        		
	}
		 		
	public void setBean(Object bean){
		
		
		_bean=bean;
		// The control still notifies this binding here, but modifyValue returns at once because
		// _bean is already null.
		if(_bean==null){
			_control.setEnabled(false);
			_control.setObject(null);
			return;
		}
		
		_control.setEnabled(_editable);		
		
		// Detached so that loading the bean's value into the control is not written straight back
		// to the bean.
		_control.removeCDynaListener(this);
		
		try{		
			_control.setObject(_property.read(bean));			
		}catch(Throwable t){
			DialogUtil.showError(_control.getShell(),t);
		}
		
		_control.addCDynaListener(this);
		
	}
	    
	public void unbind(){
		  
		_wrapper.removePropertyChangeListener(_property.getName(),this);        			
		_wrapper.removeStateChangeListener(_property.getName(),this);
		
		_control.removeCDynaListener(this);
	}
	  			
	public void modifyValue(CDyna source,Object newValue) {
		
		if(_bean==null){
			return;
		}

		// Detached while firing, so the wrapper does not call propertyChange and push the same
		// value back into the control.
		_wrapper.removePropertyChangeListener(_property.getName(),this);        					
				
		try{
			
			Object old=_property.read(_bean);
			_property.write(_bean,newValue);				
			
			_wrapper.firePropertyChange(
					new PropertyChangeEvent(_bean,_property.getName(),old,newValue));                                            
			
		}catch(Throwable t){
			DialogUtil.showError(_control.getShell(),t);			
		}
		
		_wrapper.addPropertyChangeListener(_property.getName(),this);
		
	}	  
						       
	public void stateChange(StateChangeEvent evt){
		  
		if(States.isReadOnly(evt.getStateCode())){
			_control.setEnabled(false);
		}
		if(States.isWritable(evt.getStateCode())){                
			// A writable state re-enables the control only when the binding is editable and a bean
			// is present.
			_control.setEnabled(_editable && _bean != null);
		}
		
	}
	  
	public void propertyChange(PropertyChangeEvent evt){
			
		// Events for other beans that share the wrapper are ignored; the source is compared by
		// identity.
		if(evt.getSource()!=_bean){
			return;
		}
				
		
		_control.removeCDynaListener(this);
		
		try{
			_control.setObject(evt.getNewValue());			 
		}catch(Throwable t){
			DialogUtil.showError(_control.getShell(),t);
		}
		
		_control.addCDynaListener(this);
		
	}    
	
}
