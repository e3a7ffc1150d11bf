/*
 * Holds the application properties. There is no runtime resource behind them, so start, stop and
 * test do nothing and started() always returns true. changed() saves through the manager and, in a
 * cluster, broadcasts "config changed" from the global id. Peers accept that message and reload
 * the saved settings. toDescription returns a fixed marker rather than a name.
 */
package com.sylelix.mast.config;

import com.sylelix.lang.LocalSystem;
import com.sylelix.message.GenericMessage;
import com.sylelix.message.Message;
import com.sylelix.utils.Sequencer;

import java.util.Date;
import java.util.Properties;

/**
 * 管理系统属性的配置器。
 */
public class PropertiesConfigurator implements Configurator{

    private Manager manager;
    
    private String globalid;
    private Properties properties;

    public String getGlobalid(){
        if(globalid == null)
            globalid = new StringBuffer("m").append(Sequencer.numberSequence()).toString();
        return globalid;
    }
    public String toDescription(){
        return "#singleton";
    }
    public void setGlobalid(String globalid) {
        this.globalid = globalid;
    }
    /**
     * Creates an empty Properties object on first access, so callers never get null.
     */
    public Properties getProperties() {
        if(properties==null)
            properties =new Properties();
        return properties;
    }
    public void setProperties(Properties properties) {
        this.properties = properties;
        // Only "application.name" is copied to LocalSystem, and only when the key is present.
        // Setting null just clears the field without touching LocalSystem.
        if(properties != null && properties.containsKey("application.name"))
            LocalSystem.setProperty("application.name", properties.getProperty("application.name"));
    }
  
    public void init(Manager manager) {
        this.manager = manager;
    }

    public void start() {
        return;
    }
    public boolean started() {
        return true;
    }
    public void stop(){
        return;
    }
    public void test()  {
        return;
    }

    public String changed() {
        // start() is a no-op here, so the save below always runs and no error message path exists.
        start();//此配置不存在销毁、启动的概念，直接启动。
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
    public boolean accept(Message msg) {
        if( getGlobalid().equals(msg.getFrom()) && "config changed".equals(msg.getSubject())){
            return true;
        }
        return false;
    }
    /**
     * Exceptions from manager.load are not caught here, so they reach the caller. The start() call
     * does nothing.
     */
    public void consume(Message msg) {
        manager.load(getGlobalid());
        start();//重载。
    }

}
