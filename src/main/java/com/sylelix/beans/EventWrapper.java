/*
 * Declares three parallel groups of operations, for property change, vetoable change and state
 * change listeners, each with add, remove, fire and a query for listeners. Every add and remove
 * comes in an unnamed form and in a form keyed by property name. Fire methods take a ready-made
 * event rather than separate old and new values.
 */
package com.sylelix.beans;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;

/**
 * Holds property change, vetoable change and state change listeners, either
 * for all properties or for a single named property, and fires events to them.
 */
public interface EventWrapper 
{   
    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    public void firePropertyChange(PropertyChangeEvent event);
    
    /**
     * Takes a property name so that listeners registered for that property can count as well as
     * unnamed ones.
     */
    public boolean hasPropertyChangeListeners(String propertyName);

    public void removePropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

    public void addVetoableChangeListener(VetoableChangeListener listener);

    public void addVetoableChangeListener(String propertyName, VetoableChangeListener listener);

    /**
     * No checked exception is declared, so a veto can only leave this method as an unchecked
     * exception.
     */
    public void fireVetoableChange(PropertyChangeEvent event);
    
    public boolean hasVetoableChangeListeners(String propertyName);

    public void removeVetoableChangeListener(VetoableChangeListener listener);

    public void removeVetoableChangeListener(String propertyName, VetoableChangeListener listener);

    public void addStateChangeListener(StateChangeListener listener);

    public void addStateChangeListener(String propertyName, StateChangeListener listener);

    public void fireStateChange(StateChangeEvent event);
    
    public boolean hasStateChangeListeners(String propertyName);

    public void removeStateChangeListener(StateChangeListener listener);

    public void removeStateChangeListener(String propertyName, StateChangeListener listener);
}
