/*
 * Chooses a Binding implementation for an SWT control from its runtime type, passing along the
 * property, the event wrapper, the editable flag and, for some types, the value handler. The type
 * checks run in a fixed order and the first match wins. A control of any other type throws
 * BindingException naming its class and the property.
 */
package com.sylelix.facet.swt;

import com.sylelix.beans.EventWrapper;
import com.sylelix.facet.Binding;
import com.sylelix.facet.BindingException;
import com.sylelix.facet.ValueHandler;
import com.sylelix.lang.reflect.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

public class BindingFactory 
{
	public static Binding create(Control control, Property property, EventWrapper wrapper, boolean editable, ValueHandler handler)
	{
		Binding binding = null;
		if(control instanceof Text)
		{
			// A multi-line Text gets MultiTextBinding only when the property's type reports an
			// element type; single-line Text, or multi-line with no element type, gets
			// TextBinding.
			if((control.getStyle() & SWT.MULTI) == SWT.MULTI && property.getType().getElement() != null)
			{
				binding = new MultiTextBinding((Text)control, property, wrapper, editable, handler);
			}
			else
			{
				binding = new TextBinding((Text)control, property, wrapper, editable, handler);
			}
		}
		else if (control instanceof CLabel)
		{
			// CLabel bindings are display-only, so no editable flag is passed.
			binding = new CLabelBinding((CLabel)control, property, wrapper, handler);
		}
		else if (control instanceof Combo)
		{
			binding = new ComboBinding((Combo)control, property, wrapper, editable, handler);
		}
		else if (control instanceof CCombo)
		{
			binding = new CComboBinding((CCombo)control, property, wrapper, editable, handler);
		}
		else if (control instanceof CList)
		{
			binding = new CListBinding((CList)control, property, wrapper, editable, handler);
		}
		else if (control instanceof Slider)
		{
			binding = new SliderBinding((Slider)control, property, wrapper, editable, handler);
		}
		else if (control instanceof Scale)
		{
			binding = new ScaleBinding((Scale)control, property, wrapper, editable, handler);
		}
		else if (control instanceof Button)
		{
			// Every Button becomes a CheckBoxBinding whatever its style. This and the branches
			// below pass no ValueHandler.
			binding = new CheckBoxBinding((Button)control, property, wrapper, editable);
		}
		else if (control instanceof MapEditor)
		{
			binding = new MapEditorBinding((MapEditor)control, property, wrapper, editable);
		}
		else if (control instanceof CResource)
		{
			binding = new CResourceBinding((CResource)control, property, wrapper, editable);
		}
		else if (control instanceof CDyna)
		{
			binding = new CDynaBinding((CDyna)control, property, wrapper, editable);
		}
		else
		{
			throw new BindingException("Unsupported control " + control.getClass().getName() + " for property:" + property.getName());
		}
		return binding;
	}
}
