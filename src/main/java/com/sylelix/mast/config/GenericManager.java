/*
 * Holds the configurators read from one resource and drives their life cycle. It also gives them
 * persistence and cluster messaging. Construction reads the set and hands each configurator this
 * manager. start and stop walk the set forward and backward, and in a cluster they register each
 * configurator with the default Broker so that it can receive notices. save writes the whole set
 * back to the resource. load refreshes one live configurator from the stored copy.
 */
package com.sylelix.mast.config;

import com.sylelix.beans.Copy;
import com.sylelix.io.EIOException;
import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.endec.EndecException;
import com.sylelix.message.Broker;
import com.sylelix.message.Message;
import com.sylelix.xml.XMLException;

import java.util.Iterator;

import org.apache.commons.logging.Log;

public class GenericManager implements Manager{
	private static Log LOG=LogFactory.getLog(GenericManager.class.getName());
	private Resource _resource;
	private Configurators _configurators;
	private boolean _started;
	public GenericManager(Resource resource) 
		throws EIOException, XMLException, EndecException{
		_configurators=Configurators.read(resource);
		Configurator[] cs=_configurators.getItems();
		for(int i=0,len=cs.length;i<len;i++){
			// Every configurator receives this manager before anything can call its changed or
			// consume.
			cs[i].init(this);
		}
		_resource=resource;
		_started=false;
	}
	public Configurator getConfigurator(String globalid){
		return _configurators.find(globalid);
	}
	public Configurator[] getConfigurators(Class clazz){
		return _configurators.find(clazz);
	}
	public boolean isClusterMember(){
		return _configurators.isClusterMember();
	}
	public Iterator iterator(){
		return _configurators.iterator();
	}
	public int size(){
		return _configurators.size();
	}
	public void load(String globalid){
		try{
			Configurator oc=getConfigurator(globalid);
			if(oc==null)return;
			// Re-reads the whole resource and matches it by globalid; it returns quietly if either
			// side lacks that id, and errors are logged rather than thrown.
			Configurators cs=Configurators.read(_resource);
			Configurator nc=cs.find(globalid);
			if(nc==null)return;
			Copy.to(nc,oc);
		}catch(Throwable t){
			LOG.error(String.valueOf(_resource),t);
		}
	}
	public void save(String globalid){
		try{
			// Writes every configurator in the set, not just the one whose id is passed.
			_configurators.write(_resource);
		}catch(Throwable t){
			LOG.error(String.valueOf(_resource),t);
			throw new IllegalStateException(String.valueOf(_resource),t);
		}
	}
	public void start() throws Throwable{
		// Stops first so repeated starts don't stack registrations; if one configurator's start
		// throws, later ones stay unstarted and _started remains false.
		stop();
		Configurator[] cs=_configurators.getItems();
		for(int i=0,len=cs.length;i<len;i++){
			cs[i].start();
			if(isClusterMember())
				Broker.getDefault().register(cs[i],cs[i]);
		}
		_started=true;
	}
	public void stop(){
		Configurator[] cs=_configurators.getItems();
		int len=cs.length;
		if(len>0){
			// stop in reverse order of start
			for(int i=len-1;i>=0;i--){
				cs[i].stop();
				if(isClusterMember())
					Broker.getDefault().deregister(cs[i]);
			}
		}
		_started=false;
	}
	public boolean started(){
		return _started;
	}
	@Override
	public void send(Message msg) {
		// Outside a cluster, messages are dropped.
		if(isClusterMember())
			Broker.getDefault().send(msg);
	}
}
