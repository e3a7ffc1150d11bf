/*
 * Reads a schedule from a resource and registers it under the configurator's name, replacing any
 * earlier registration. changed() restarts, saves the settings by global id and, in a cluster,
 * broadcasts "config changed". scheduleChanged() writes the registered schedule back to the
 * resource and broadcasts "schedule changed". Peers then re-read the resource through start(), so
 * they see the update only through what was written there.
 */
package com.sylelix.mast.config;

import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.mast.RegistryScheduleLocator;
import com.sylelix.mast.Schedule;
import com.sylelix.mast.ScheduleFile;
import com.sylelix.mast.ScheduleLocator;
import com.sylelix.message.GenericMessage;
import com.sylelix.message.Message;
import com.sylelix.utils.Sequencer;

import java.util.Date;

import org.apache.commons.logging.Log;

public class ScheduleConfigurator implements Configurator {
    private static Log LOG=LogFactory.getLog(ScheduleConfigurator.class.getName());
    
    private Manager manager;
    private String globalid;

    private String name;
    private Resource resource;
    
    public String toDescription(){
        return name;
    }
    public String getGlobalid(){
        if(globalid == null)
            globalid = new StringBuffer("m").append(Sequencer.numberSequence()).toString();
        return globalid;
    }
    public void setGlobalid(String globalid) {
        this.globalid = globalid;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Resource getResource() {
        return resource;
    }
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void init(Manager manager) {
        this.manager = manager;
    }
    
    public void start() throws Throwable {
        // Reading comes before stop(), so a missing or unreadable file throws while the old
        // schedule stays registered.
        Schedule sc = new ScheduleFile().read(resource);    
        stop();//唯一    
        RegistryScheduleLocator.register(name,sc);
    }
    public boolean started() {
        try{
            // Reports true only when a schedule is registered under the name; any exception from
            // the lookup counts as not started.
            Schedule sc = RegistryScheduleLocator.lookup(name);
            if(sc!=null)
                return true;
        }catch(Throwable t){}
        return false;
    }
    public void stop(){
        if(started()){
            try{
                RegistryScheduleLocator.deregister(name);
            }catch(Throwable t){
                LOG.warn(name,t);
            }
        }
    }
    /**
     * Reads and parses the resource without registering anything.
     */
    public void test()  throws Throwable{
        new ScheduleFile().read(resource);
    }

    public String changed() {
        try{
            start();
        }catch(Throwable t){
            LOG.warn(name,t);
            return "您的设置有误，可能是调度表文件不存在或无法读取。\r\n为安全起见，您现在的设置系统没有保存。";
        }
        manager.save(getGlobalid());
        if(manager.isClusterMember()){
            GenericMessage msg = new GenericMessage();
            msg.setCreateTime(new java.util.Date());
            msg.setFrom(getGlobalid());
            msg.setSubject("config changed");
            manager.send(msg);
        }
        return "设置生效并已成功重启";
    }
    /**
     * The locator is keyed by name and resolves to whatever schedule is registered under it when
     * used.
     */
    public ScheduleLocator createScheduleLocator(){
        return new RegistryScheduleLocator(name);
    }
    /**
     * Writes the in-memory schedule registered under the name back to the resource. Exceptions
     * from the lookup or the write propagate, and the cluster message is sent only after a
     * successful write.
     */
    public void scheduleChanged() throws Throwable{
            Schedule schedule = RegistryScheduleLocator.lookup(name) ;
            new ScheduleFile().write(schedule, resource);
            if(manager.isClusterMember()){
                GenericMessage msg = new GenericMessage();
                msg.setCreateTime(new java.util.Date());
                msg.setFrom(getGlobalid());
                msg.setSubject("schedule changed");
                manager.send(msg);
            }
        return;
    }
   

    public boolean accept(Message msg) {
        if( getGlobalid().equals(msg.getFrom())){
            return true;
        }
        return false;
    }
    /**
     * "config changed" reloads the settings and then restarts; "schedule changed" only restarts,
     * re-reading the shared resource. Other subjects are ignored, and errors are logged.
     */
    public void consume(Message msg) {
        try{
            if( "config changed".equals(msg.getSubject())){
                manager.load(getGlobalid());
                start();//重启以使新配置生效
            }else if("schedule changed".equals(msg.getSubject())){
                start();
            }          
        }catch(Throwable t){
            LOG.warn(name,t);
        }
    }
}
