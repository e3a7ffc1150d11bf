/*
 * Contract for the container of configurators: it looks them up, iterates over them, saves and
 * loads a configurator's settings by id, controls the lifecycle, reports cluster membership and
 * sends messages.
 */
package com.sylelix.mast.config;

import com.sylelix.message.Sender;

import java.io.Serializable;
import java.util.Iterator;

public interface Manager extends java.io.Serializable,Sender{

    public boolean isClusterMember();
    
    public Iterator iterator();
    public int size();
    
    public Configurator getConfigurator(String name);
    public Configurator[] getConfigurators(Class c);
    
    
    public void save(String name);
    public void load(String name);

    public void start() throws Throwable;
    public void stop();
    public boolean started();
}
