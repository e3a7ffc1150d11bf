/*
 * For each of three event kinds, keeps a list of listeners for all properties and a map from
 * property name to a nested GenericEventWrapper that holds that property's listeners in its own
 * unnamed list. Named add and remove calls only create or find the nested wrapper and forward to
 * it. Firing delivers to the unnamed listeners first, then recurses into the nested wrapper for
 * the event's property name. Mutations and lookups are synchronized, while fire methods copy the
 * listeners under the lock and call them outside it, so changes made during delivery take effect
 * from the next fire.
 */
package com.sylelix.beans;

import com.sylelix.lang.Cleaner;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.HashMap;

public class GenericEventWrapper implements EventWrapper 
{
    /**
     * Created lazily; ArrayList permits duplicates, so a listener added twice is called twice and
     * needs two removals.
     */
    private ArrayList _propertyListeners=null;
    /**
     * Maps a property name to a nested wrapper; nested wrappers only ever receive unnamed
     * listeners, so the nesting is one level deep.
     */
    private HashMap _propertyChildren=null;

    private ArrayList _vetoableListeners=null;
    private HashMap _vetoableChildren=null;

    private ArrayList _stateListeners=null;
    private HashMap _stateChildren=null;

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) 
    {
        if (_propertyListeners==null) _propertyListeners=new ArrayList();
        
        _propertyListeners.add(listener);
    }

    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) 
    {
        if(_propertyChildren==null)_propertyChildren=new HashMap();        
        // A null propertyName is stored under HashMap's null key, but fire methods never look that
        // key up.
        GenericEventWrapper child=(GenericEventWrapper)_propertyChildren.get(propertyName);
        if(child==null)
        {
            child=new GenericEventWrapper();
            _propertyChildren.put(propertyName,child);
        } 
        child.addPropertyChangeListener(listener);
    }
    
    public void firePropertyChange(PropertyChangeEvent event) 
    {
        String propertyName=event.getPropertyName();
        // Starting from an empty typed array lets toArray return a PropertyChangeListener[] sized
        // to the list.
        PropertyChangeListener[] targets=new PropertyChangeListener[0];
        GenericEventWrapper child=null;
        
        synchronized(this)
        {
            if(_propertyListeners!=null)
            targets=(PropertyChangeListener[])_propertyListeners.toArray(targets);
            
            if(_propertyChildren!=null && propertyName!=null)
            child=(GenericEventWrapper)_propertyChildren.get(propertyName);
        }
        
        for(int i=0;i<targets.length;i++)
        {
            // A listener that throws stops delivery, so later unnamed listeners and all named ones
            // miss this event.
            targets[i].propertyChange(event);
	    }
        
        // Named listeners run after the unnamed ones; an event with a null property name reaches
        // unnamed listeners only.
        if(child!=null)child.firePropertyChange(event);
    }
    
    public synchronized boolean hasPropertyChangeListeners(String propertyName) 
    {
        // True if any unnamed listener exists, whatever the name; otherwise the nested wrapper for
        // that name decides through its own unnamed list.
        if(_propertyListeners!=null && !_propertyListeners.isEmpty()) return true;
        
        if(_propertyChildren!=null)
        {
	        GenericEventWrapper child=(GenericEventWrapper)_propertyChildren.get(propertyName);
	        if(child!=null && child.hasPropertyChangeListeners(propertyName)) return true;
        }
        
        return false;
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) 
    {
        if(_propertyListeners==null)return;
        
        // Removes only the first equal entry and leaves registrations under property names
        // untouched; a listener never added is ignored.
        _propertyListeners.remove(listener);
    }
    
    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        if(_propertyChildren==null)return;
	    GenericEventWrapper child=(GenericEventWrapper)_propertyChildren.get(propertyName);
	    if(child==null)return;
	    
	    // The nested wrapper stays in the map even when this empties its list.
	    child.removePropertyChangeListener(listener);
    }

    public synchronized void addVetoableChangeListener(VetoableChangeListener listener) 
    {
        if (_vetoableListeners==null) _vetoableListeners=new ArrayList();
        
        _vetoableListeners.add(listener);
    }

    public synchronized void addVetoableChangeListener(String propertyName, VetoableChangeListener listener) 
    {
        if(_vetoableChildren==null)_vetoableChildren=new HashMap();        
        GenericEventWrapper child=(GenericEventWrapper)_vetoableChildren.get(propertyName);
        if(child==null)
        {
            child=new GenericEventWrapper();
            _vetoableChildren.put(propertyName,child);
        } 
        child.addVetoableChangeListener(listener);
    }

    public void fireVetoableChange(PropertyChangeEvent event)
    {
        // Old and new values are captured first so a rollback event can swap them.
        Object oldValue=event.getOldValue();
        Object newValue=event.getNewValue();
        String propertyName=event.getPropertyName();
        VetoableChangeListener[] targets=new VetoableChangeListener[0];
        GenericEventWrapper child=null;
        
        synchronized(this)
        {
            if(_vetoableListeners!=null)
                targets=(VetoableChangeListener[])_vetoableListeners.toArray(targets);

            if(_vetoableChildren!=null && propertyName!=null)
            child=(GenericEventWrapper)_vetoableChildren.get(propertyName);
        }

        // Listeners run in the order they were added, and the first PropertyVetoException ends the
        // forward pass; other exceptions propagate without any rollback.
        try {
            for(int i=0;i<targets.length;i++)
            {
                targets[i].vetoableChange(event);
            }
        } catch (PropertyVetoException veto) {
            // notify all listeners that the change is rolled back
            event=new PropertyChangeEvent(event.getSource(),propertyName,newValue,oldValue);
            // Each listener in the snapshot receives the reversed event, the vetoing one and those
            // not yet reached included: with A, B, C and a veto from B, A and B see the change,
            // then A, B and C see the revert. Vetoes of the revert are swallowed so that every
            // listener gets it.
            for(int i=0;i<targets.length;i++)
            {
                try
                {                    
                    targets[i].vetoableChange(event);
                }
                catch(PropertyVetoException e)
                {}
            }
            // VetoException must be unchecked, since this method declares no throws clause, so
            // callers catch it rather than PropertyVetoException.
            throw new VetoException(veto);
        }

        // A veto from a named listener reverts among the named listeners, and then among the
        // unnamed ones that already accepted.
        if(child!=null)
        {
            try
            {
                // The nested wrapper runs this same method, including its own rollback, before its
                // VetoException reaches here.
                child.fireVetoableChange(event);
            }
            catch(VetoException veto)
            {
                // Built from the values captured at entry, with old and new swapped.
                PropertyChangeEvent revert=new PropertyChangeEvent(event.getSource(),propertyName,newValue,oldValue);
                for(int i=0;i<targets.length;i++)
                {
                    try
                    {
                        targets[i].vetoableChange(revert);
                    }
                    catch(PropertyVetoException e)
                    {}
                }
                // Rethrows the nested wrapper's VetoException unchanged so the caller sees that
                // veto.
                throw veto;
            }
        }
    }
    
    /**
     * Same rule as hasPropertyChangeListeners, applied to vetoable listeners.
     */
    public synchronized boolean hasVetoableChangeListeners(String propertyName) 
    {
        if(_vetoableListeners!=null && !_vetoableListeners.isEmpty()) return true;
        
        if(_vetoableChildren!=null)
        {
	        GenericEventWrapper child=(GenericEventWrapper)_vetoableChildren.get(propertyName);
	        if(child!=null && child.hasVetoableChangeListeners(propertyName)) return true;
        }
        
        return false;
    }

    public synchronized void removeVetoableChangeListener(VetoableChangeListener listener) 
    {
        if(_vetoableListeners==null)return;
        
        _vetoableListeners.remove(listener);
    }
    
    public synchronized void removeVetoableChangeListener(String propertyName, VetoableChangeListener listener)
    {
        if(_vetoableChildren==null)return;
	    GenericEventWrapper child=(GenericEventWrapper)_vetoableChildren.get(propertyName);
	    if(child==null)return;
	    
	    child.removeVetoableChangeListener(listener);
    }

    public synchronized void addStateChangeListener(StateChangeListener listener) 
    {
        if (_stateListeners==null) _stateListeners=new ArrayList();
        
        _stateListeners.add(listener);
    }

    public synchronized void addStateChangeListener(String propertyName, StateChangeListener listener) 
    {
        if(_stateChildren==null)_stateChildren=new HashMap();        
        GenericEventWrapper child=(GenericEventWrapper)_stateChildren.get(propertyName);
        if(child==null)
        {
            child=new GenericEventWrapper();
            _stateChildren.put(propertyName,child);
        } 
        child.addStateChangeListener(listener);
    }
    
    /**
     * Same snapshotting and delivery order as firePropertyChange, with no rollback.
     */
    public void fireStateChange(StateChangeEvent event) 
    {
        String propertyName=event.getPropertyName();
        StateChangeListener[] targets=new StateChangeListener[0];
        GenericEventWrapper child=null;
        
        synchronized(this)
        {
            if(_stateListeners!=null)
            targets=(StateChangeListener[])_stateListeners.toArray(targets);
            
            if(_stateChildren!=null && propertyName!=null)
            child=(GenericEventWrapper)_stateChildren.get(propertyName);
        }
        
        for(int i=0;i<targets.length;i++)
        {
            targets[i].stateChange(event);
	    }
        
        if(child!=null)child.fireStateChange(event);
    }

    public synchronized boolean hasStateChangeListeners(String propertyName) 
    {
        if(_stateListeners!=null && !_stateListeners.isEmpty()) return true;
        
        if(_stateChildren!=null)
        {
	        GenericEventWrapper child=(GenericEventWrapper)_stateChildren.get(propertyName);
	        if(child!=null && child.hasStateChangeListeners(propertyName)) return true;
        }
        
        return false;
    } 

    public synchronized void removeStateChangeListener(StateChangeListener listener) 
    {
        if(_stateListeners==null)return;
        
        _stateListeners.remove(listener);
    }
    
    public synchronized void removeStateChangeListener(String propertyName, StateChangeListener listener)
    {
        if(_stateChildren==null)return;
	    GenericEventWrapper child=(GenericEventWrapper)_stateChildren.get(propertyName);
	    if(child==null)return;
	    
	    child.removeStateChangeListener(listener);
    }
    
    public synchronized void clear()
    {
        // Each list and map is handed to Cleaner.clean; the fields keep pointing at the same
        // collection objects afterwards.
        Cleaner.clean(_propertyListeners);
        Cleaner.clean(_propertyChildren);

        Cleaner.clean(_vetoableListeners);
        Cleaner.clean(_vetoableChildren);

        Cleaner.clean(_stateListeners);
        Cleaner.clean(_stateChildren);
    }
    
    public void finalize() throws Throwable 
    {
        // Run by the garbage collector before reclaiming the object; clears the collections, then
        // defers to Object's finalize.
        clear();
        super.finalize();
    }
}
