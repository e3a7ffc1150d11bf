/*
 * One-way display of a bean property in a CLabel. The value is turned into text by the
 * ValueHandler when one is given, otherwise by ConvertUtil, and a null result shows as empty text.
 * setBean loads the current value. Once bind has registered this binding with the wrapper,
 * property changes whose source is the current bean refresh the label.
 */
package com.sylelix.facet.swt;

import com.sylelix.beans.EventWrapper;
import com.sylelix.facet.Binding;
import com.sylelix.facet.ValueHandler;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.reflect.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.custom.CLabel;

public class CLabelBinding implements Binding,PropertyChangeListener{
	    
	private CLabel _label;
		  
	private Property _property;
	private EventWrapper _wrapper;
				
	/**
	 * Optional; when null, ConvertUtil.convert is used both for the initial load and for updates.
	 */
	private ValueHandler _handler;
	
	private Object _bean;       		    		  	    
	    	
	public CLabelBinding(CLabel label,Property property,
			EventWrapper wrapper,ValueHandler handler){
		
		
		_label=label;
				
		_property=property;
		_wrapper=wrapper;
		        		                        								
		_handler=handler;
		
	}
		
	public void bind(){
		
		unbind();
		
		_wrapper.addPropertyChangeListener(_property.getName(),this);
		        		
	}
		 		
	public void setBean(Object bean){
		
		        		
		_bean=bean;
		if(_bean==null){		
			_label.setText("");			
			return;
		}
		
		try{
			
			String str=null;
			
			if(_handler!=null){
				str=_handler.encode(_property.read(bean));
			}else{
				str=ConvertUtil.convert(_property.read(bean));
			}
            _label.setText(str==null?"":str);
			
		}catch(Throwable t){
			DialogUtil.showError(_label.getShell(),t);
		}
		
		
	}
	    
	public void unbind(){
		  
		_wrapper.removePropertyChangeListener(_property.getName(),this);        					
		
	}
	  	
	public void propertyChange(PropertyChangeEvent evt){
			
		// Only changes whose source is the bound bean, compared by identity, update the label.
		if(evt.getSource()!=_bean){
			return;
		}
				

		try{
			
			String str=null;
			
			if(_handler!=null){
				str=_handler.encode(evt.getNewValue());
			}else{
				str=ConvertUtil.convert(evt.getNewValue());
			}
			
            _label.setText(str==null?"":str);
			
		}catch(Throwable t){
			DialogUtil.showError(_label.getShell(),t);
		}
		
		
	}    
	
}
