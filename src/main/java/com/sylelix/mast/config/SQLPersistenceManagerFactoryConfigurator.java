/*
 * Builds a SQL persistence manager factory from a mapping resource and a data source locator and
 * registers it under the configurator's name. It then walks the mapping's entity classes to
 * prepare each one: a class that cannot be loaded gets a dynamic bean, and with autoCreateEntity
 * on, missing tables are created. Cluster peers stay in step through messages sent from the global
 * id. "config changed" reloads and restarts, "mapping changed" restarts, and "class changed"
 * carries one class definition that peers copy onto their registered mapping.
 */
package com.sylelix.mast.config;

import com.sylelix.beans.Copy;
import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.message.GenericMessage;
import com.sylelix.message.Message;
import com.sylelix.sql.DataSourceLocator;
import com.sylelix.sql.Database;
import com.sylelix.utils.Sequencer;
import com.sylelix.xdo.sql.Mapping;
import com.sylelix.xdo.sql.RegistrySQLPersistenceManagerFactoryLocator;
import com.sylelix.xdo.sql.SQLEntityClass;
import com.sylelix.xdo.sql.SQLPersistenceManager;
import com.sylelix.xdo.sql.SQLPersistenceManagerFactory;
import com.sylelix.xdo.sql.SQLPersistenceManagerFactoryLocator;
import com.sylelix.xdo.sql.SQLRelationClass;
import com.sylelix.xdo.sql.SQLRenderingClass;
import com.sylelix.xdo.sql.ScriptBuilder;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;

import org.apache.commons.logging.Log;

public class SQLPersistenceManagerFactoryConfigurator implements Configurator {
    private static Log LOG=LogFactory.getLog(SQLPersistenceManagerFactoryConfigurator.class.getName());
    
    private Manager manager;
    private String globalid;

    private String name;
    /**
     * Off by default, so tables are created only when this is enabled.
     */
    private boolean autoCreateEntity =false;
    private Resource mappingResource;
    private DataSourceLocator dataSourceLocator;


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
    public DataSourceLocator getDataSourceLocator() {
        return dataSourceLocator;
    }
    public void setDataSourceLocator(DataSourceLocator dataSourceLocator) {
        this.dataSourceLocator = dataSourceLocator;
    }
    public Resource getMappingResource() {
        return mappingResource;
    }
    public void setMappingResource(Resource mappingResource) {
        this.mappingResource = mappingResource;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public boolean isAutoCreateEntity() {
        return autoCreateEntity;
    }
    public void setAutoCreateEntity(boolean autoCreateEntity) {
        this.autoCreateEntity = autoCreateEntity;
    }
    public void init(Manager manager) {
        this.manager = manager;
    }

    public void start() throws Throwable {
        // The factory is built before stop(), so a bad mapping or locator throws while the old
        // factory is still registered.
        SQLPersistenceManagerFactory smf = new SQLPersistenceManagerFactory(getMappingResource(), getDataSourceLocator()) ;
               
        // Deregisters any factory under the same name, so only one is registered per name.
        stop();//唯一     
        RegistrySQLPersistenceManagerFactoryLocator.register(smf, getName());
        
        SQLPersistenceManager sm;
        Connection conn=null;
        String className = null;
        //自动创建
        conn = getDataSourceLocator().getDataSource().getConnection();
        Database db;
        // Auto-commit makes each raw SQL statement take effect on its own. If this or the Database
        // construction fails, the connection is closed, any close failure is attached as
        // suppressed, and the original error is rethrown.
        try{
            conn.setAutoCommit(true);
            db = new Database(conn);
        }catch(Throwable t){
            try{
                conn.close();
            }catch(Throwable c){
                t.addSuppressed(c);
            }
            throw t;
        }
        // The catch sits outside the loop, so the first failing class ends the pass and skips the
        // remaining classes. The error is logged with the last class name reached, and start()
        // still completes.
        try{
            sm = (SQLPersistenceManager)smf.createManager();
            Mapping mapping = smf.getMapping();
            SQLEntityClass[] classes = mapping.getEntityClasses();
            // A null entity array is treated as empty, so the loop is skipped.
            int len = classes==null?0:classes.length;
            SQLEntityClass clz ;
            for(int j=0;j<len;j++){
            	clz = classes[j];
            	clz.changed();
            	className = clz.getClassName();
                try{
                    // Only ClassNotFoundException leads to a dynamic bean; any other error from
                    // loading goes to the outer catch.
                    Class.forName(className);
                }catch(ClassNotFoundException e){
                    sm.createDynaBean(className);
                }
                // A create script runs only when all three hold: auto-creation is on, the object
                // type is TABLE, and the database reports no existing entity with that object
                // name. The script is built for the locator's database identifier.
                if(isAutoCreateEntity() && SQLEntityClass.TABLE.equals(clz.getObjectType())&&!db.entityExists(null,clz.getObjectName())){
                    String sql = ScriptBuilder.forCreate(clz,getDataSourceLocator().getDatabaseIdentifier());
                    db.raweSQL(sql);
                }
            }//:class

        }catch(Throwable t){
            //不影响运行。
        	LOG.warn(className, t);
        }finally{
            // Closing in finally releases the connection whether or not the class loop failed. A
            // close error is only logged.
            try{
                conn.close();
            }catch(Throwable t){
                LOG.warn(t.getLocalizedMessage(), t);
            }
        }        
        LOG.info(name+" is created.");
    }
    /**
     * Reports true only when the registry returns a factory for the name; any exception from the
     * lookup counts as not started.
     */
    public boolean started() {
        try{
            SQLPersistenceManagerFactory psf = RegistrySQLPersistenceManagerFactoryLocator.lookup(getName());
            if(psf!=null)
                return true;
        }catch(Throwable t){}
        return false;
    }
    public void stop(){
        if(started()){
            try{
                RegistrySQLPersistenceManagerFactoryLocator.deregister(getName());
                LOG.info(name+" is destroied.");

            }catch(Throwable t){
                LOG.warn(name,t);
            }
        }
    }
    /**
     * Only constructs a factory to check the mapping and locator; nothing is registered and no
     * tables are touched.
     */
    public void test()  throws Throwable{
        new SQLPersistenceManagerFactory(getMappingResource(), getDataSourceLocator());
    }

    public String changed() {
        try{
            start();
        }catch(Throwable t){
            LOG.warn(name,t);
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
        return "设置生效并已成功重启";
    }
    /**
     * The returned locator is keyed by name, so it reaches whichever factory is registered under
     * that name at lookup time.
     */
    public SQLPersistenceManagerFactoryLocator createSQLPersistenceManagerFactoryLocator(){
        return new RegistrySQLPersistenceManagerFactoryLocator(getName());
    }
    /**
     * Does nothing locally and nothing outside a cluster; peers that receive the message rebuild
     * their factory through start().
     */
    public void mappingChanged(){
        if(manager.isClusterMember()){
            GenericMessage msg = new GenericMessage();
            msg.setCreateTime(new java.util.Date());
            msg.setFrom(getGlobalid());
            msg.setSubject("mapping changed");
            manager.send(msg);
        }
    }
    /**
     * The changed class object travels as message data, so it has to be Serializable for
     * manager.send.
     */
    public void classChanged(Serializable clazz){//SQLEntityClass, SQLRelationClass or SQLRenderingClass
        if(manager.isClusterMember()){
            GenericMessage msg = new GenericMessage();
            msg.setCreateTime(new java.util.Date());
            msg.setFrom(getGlobalid());
            msg.setSubject("class changed");
            msg.setData(clazz);
            manager.send(msg);
        }
        return;
    }    

    /**
     * Accepts every subject from its own id; consume() decides what to do and ignores unknown
     * subjects.
     */
    public boolean accept(Message msg) {
        if( getGlobalid().equals(msg.getFrom())){
            return true;
        }
        return false;
    }
    public void consume(Message msg) {
        try{
            if( "config changed".equals(msg.getSubject())){
                manager.load(getGlobalid());
                start();//重启以使新配置生效
            }else if("mapping changed".equals(msg.getSubject())){
                start();
            }else if("class changed".equals(msg.getSubject())){
            	// Finds the class with the same class id in the registered mapping, copies the
            	// received fields onto it and marks it changed. Data of any other type is ignored.
            	// If no factory is registered, smf is null and the resulting exception is caught
            	// and logged below.
            	SQLPersistenceManagerFactory smf = RegistrySQLPersistenceManagerFactoryLocator.lookup(getName());
            	Mapping mapping = smf.getMapping();
            	Serializable md = msg.getData();
                if(md instanceof SQLEntityClass ){
                    SQLEntityClass clazz = mapping.findEntityClassById(((SQLEntityClass)md).getClassid());
                    Copy.to(md, clazz);
                    clazz.changed();
                }else if( md instanceof SQLRelationClass){
                    SQLRelationClass clazz = mapping.findRelationClassById(((SQLRelationClass)md).getClassid());
                    Copy.to(md, clazz);
                    clazz.changed();
                }else if(md instanceof SQLRenderingClass ){
                    SQLRenderingClass clazz = mapping.findRenderingClassById(((SQLRenderingClass)md).getClassid());
                    Copy.to(md, clazz);
                    clazz.changed();
                }
            }
        }catch(Throwable t){
            LOG.warn(name,t);
        }
    }
}
