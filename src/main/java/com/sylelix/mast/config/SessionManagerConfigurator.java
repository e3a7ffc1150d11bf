/*
 * Applies an interval setting to the shared default SessionManager. Nothing is registered: start()
 * pushes the interval, started() always returns true, and stop() resets the default manager
 * instead of removing it. changed() and consume() follow the same save, broadcast and reload cycle
 * keyed by the global id.
 */
package com.sylelix.mast.config;

import com.sylelix.lang.LogFactory;
import com.sylelix.mast.session.SessionManager;
import com.sylelix.message.GenericMessage;
import com.sylelix.message.Message;
import com.sylelix.utils.Sequencer;

import java.util.Date;

import org.apache.commons.logging.Log;

public class SessionManagerConfigurator implements Configurator{

    private static Log LOG=LogFactory.getLog(SessionManagerConfigurator.class.getName());
    
    private Manager manager;
    
    private String globalid;
    /**
     * Defaults to 60000 and is passed unchanged to SessionManager.setInterval by start().
     */
    private long interval=60000;
    
    public String toDescription(){
        return "#singleton";
    }
    public String getGlobalid(){
        if(globalid == null)
            globalid = new StringBuffer("m").append(Sequencer.numberSequence()).toString();
        return globalid;
    }
    public void setGlobalid(String globalid) {
        this.globalid = globalid;
    }
    public long getInterval() {
        return interval;
    }
    public void setInterval(long interval) {
        this.interval = interval;
    }
  
    public void init(Manager manager) {
        this.manager = manager;
    }

    public void start() {
        SessionManager.getDefault().setInterval(getInterval()) ;
    }
    /**
     * The result never depends on the session manager; it always reports started.
     */
    public boolean started() {
        SessionManager.getDefault();
        return true;
    }
    public void stop(){//不能停止
        SessionManager.getDefault().reset();
    }
    public void test() {
        SessionManager.getDefault();
    }

    public String changed() {
        try{
            start();
        }catch(Throwable t){
            LOG.warn("会话管理器",t);
            return "您的设置有误，细节请见系统日志。\r\n为安全起见，您现在的设置系统没有保存。";
        }
        manager.save(getGlobalid());
        if(manager.isClusterMember()){
            GenericMessage msg = new GenericMessage();
            msg.setCreateTime(new java.util.Date());
            msg.setFrom(getGlobalid());
            msg.setSubject("config changed");
            manager.send(msg);
        }
        // The success text says only that the settings took effect, since nothing was restarted.
        return "设置已生效";
    }
    public boolean accept(Message msg) {
        if( getGlobalid().equals(msg.getFrom())){
            return true;
        }
        return false;
    }
    public void consume(Message msg) {
        try{
            // Only "config changed" is handled: the settings are reloaded and the interval is
            // pushed again. Other subjects from this id are ignored.
            if( "config changed".equals(msg.getSubject())){
                manager.load(getGlobalid());
                start();//重启以使新配置生效
            }
        }catch(Throwable t){
            LOG.warn("会话管理器",t);
        }
    }

}
