/*
 * Keeps a MapEditor and one Map-valued bean property in step in both directions. setBean reads the
 * property, gives the editor a HashMap copy and re-registers all listeners itself, so bind need
 * not be called first. mapChanged copies edits back into the bean's own map and fires a change
 * through the EventWrapper, while propertyChange reloads the copy when the property changes
 * elsewhere. Each direction detaches the other's listener while it works, so an update does not
 * echo back.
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
import java.util.HashMap;
import java.util.Map;

public class MapEditorBinding implements Binding, PropertyChangeListener,
		StateChangeListener, MapEditorListener {
	private MapEditor _mapEditor;

	private Property _property;

	private EventWrapper _wrapper;

	private boolean _editable;

	private Object _bean;

	/**
	 * The map owned by the bean; edits are written into it in place, so the bean keeps the same
	 * instance.
	 */
	private Map _orignal;

	/**
	 * The HashMap copy handed to the editor; mapChanged compares the editor's map to it by
	 * identity to ignore maps set by others.
	 */
	private Map _edit;

	public MapEditorBinding(MapEditor mapEditor, Property property,
			EventWrapper wrapper, boolean editable) {
		_mapEditor = mapEditor;
		_property = property;
		_wrapper = wrapper;
		_editable = editable;
	}

	public void bind() {
		unbind();
		_wrapper.addPropertyChangeListener(_property.getName(), this);
		_wrapper.addStateChangeListener(_property.getName(), this);
		_mapEditor.addMapEditorListener(this);
	}

	public void setBean(Object bean) {
		_bean = bean;

		unbind();
		try {
			if (_bean != null) {
				// The editor works on a copy, so the bean's map changes only through mapChanged.
				_orignal = (Map) _property.read(_bean);

				if(_orignal == null){
					_edit = null;
					_orignal = null;
					_mapEditor.setMap(null);
				}else{
					Map map = new HashMap();
					map.putAll(_orignal);
					_mapEditor.setMap(map);
					// Enablement is set only when there is a map; the null branches leave it as it
					// was.
					_mapEditor.setEnabled(_editable);
					_edit = map;
				}
			} else {
				_edit = null;
				_orignal = null;
				_mapEditor.setMap(null);
			}
		} catch (Throwable t) {
			DialogUtil.showError(_mapEditor.getShell(), t);
		}
		// bind runs even after a read error, so the binding keeps listening.
		bind();
	}

	public void unbind() {
		_wrapper.removePropertyChangeListener(_property.getName(), this);
		_wrapper.removeStateChangeListener(_property.getName(), this);
		_mapEditor.removeMapEditorListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() != _bean)
			return;

		_mapEditor.removeMapEditorListener(this);
		try {
			_orignal = (Map) evt.getNewValue();

			if(_orignal == null){
				_edit = null;
				_orignal = null;
				_mapEditor.setMap(null);
			}else{
				Map map = new HashMap();
				map.putAll(_orignal);
				_mapEditor.setMap(map);
				_mapEditor.setEnabled(_editable);
				_edit = map;
			}
		} catch (Throwable t) {
			DialogUtil.showError(_mapEditor.getShell(), t);
		}
		_mapEditor.addMapEditorListener(this);
	}

	public void stateChange(StateChangeEvent evt) {
		if (States.isReadOnly(evt.getStateCode()))
			_mapEditor.setEnabled(false);
		if (States.isWritable(evt.getStateCode()))
			_mapEditor.setEnabled(_editable && _bean != null);
	}

	public void mapChanged(MapEditor source) {
		if(_bean == null)
			return;
		if(_edit != source.getMap())
			return;
		
		_wrapper.removePropertyChangeListener(_property.getName(), this);
		try {
			if(_orignal != null){
				_orignal.clear();
				_orignal.putAll(source.getMap());
			}			
			_wrapper.firePropertyChange(new PropertyChangeEvent(_bean, _property
					.getName(), _orignal, _orignal));
		} catch (Throwable t) {
			DialogUtil.showError(_mapEditor.getShell(), t);
		}
		_wrapper.addPropertyChangeListener(_property.getName(), this);
	}
}
