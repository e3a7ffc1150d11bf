/*
 * Loads a bean's related values by running a BeanShell script, and finds beans by running a query
 * on the entity held in the bean's primary property. Both methods resolve the bean's BeanClass and
 * fetch the SQLRenderingClass the manager holds under that class name, so managedBy must be called
 * before either one. find builds one new bean per entity found and loads each one before
 * returning.
 */
package com.sylelix.xdo.sql;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.InterpreterUtil;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.SelfDescribed;
import com.sylelix.xdo.EntityClass;
import com.sylelix.xdo.EntityProperty;
import com.sylelix.xdo.Manageable;
import com.sylelix.xdo.PersistenceManager;
import com.sylelix.xdo.Rendering;
import com.sylelix.xdo.XDOException;

import java.io.Serializable;
import java.lang.reflect.Array;

public class SQLRendering implements Rendering, Manageable {

    /**
     * Transient, so Java serialization keeps neither field.
     */
    private transient SQLPersistenceManager 	_manager;
    private transient Object                   	_bean;

    public SQLRendering(Object bean) {
        Assert.notNull(bean, "bean");
        this._bean = bean;
    }


    /**
     * Reads the primary property as an entity, runs that entity's find with the given condition,
     * order and distinct flag, and wraps each entity found in a new bean. Example: two entities
     * found give two beans, each holding one entity in that property.
     */
    public Object[] find(String condition, String order, boolean distinct) throws XDOException {
        try {

            BeanClass bc = null;
            if (_bean instanceof SelfDescribed) {
                bc = ((SelfDescribed) _bean).introspect();
            } else {
                bc = BeanClassUtil.getBeanClass(_bean.getClass().getName());
            }

            SQLRenderingClass rc = (SQLRenderingClass) _manager.getRenderingClass(bc.type().getQulifiedName());
            SQLRenderingProperty	srp = rc.primaryProperty();

            EntityClass sec = _manager.getEntityClass(srp.getPropertyType());

            EntityProperty[] eps = sec.getProperties();

            String[] ps = (String[]) null;

            for (int i=0, len=eps.length; i<len; i++) {
                if (eps[i].isPrimary()) {
                    ps = (String[]) ArrayUtil.addElement(ps,
                                                         eps[i].getPropertyName(),
                                                         String.class);
                }
            }

            Property p = bc.get(srp.getPropertyName());

            Object pri = p.read(_bean);

            // The query starts from the primary entity, so a bean without one cannot be searched;
            // the class name goes into the exception context.
            if (pri == null) {
                PrimaryPropertyNotSetException ppnse = new PrimaryPropertyNotSetException(srp.getPropertyName());
                ppnse.context().add("class",bc.type().getQulifiedName());
                throw ppnse;
            }

            Object[] pris = _manager.makeEntity(pri).find(condition, order, distinct);

            int len = pris.length;

            // Created with the bean's runtime class as component type, so callers can cast the
            // result to that array type.
            Object[] result = (Object[]) Array.newInstance(_bean.getClass(),len);

            for (int i=0; i<len; i++) {

                result[i] = bc.newInstance();
                p.write(result[i], pris[i]);

                // Each new bean gets its own rendering from the manager, so the load script runs
                // once per result.
                _manager.makeRendering(result[i]).load();
            }

            return result;

        } catch (XDOException e) {
            throw e;
        } catch (Throwable t) {
            XDOException e = new XDOException(t);
            if (_bean instanceof Serializable) {
                e.context().add("bean",(Serializable)_bean);
            }
            throw e;
        }
    }

    /**
     * 绑定关联类属性值。
     *
     * @throws EmptyScriptException 脚本为空异常
     * @throws ScriptEvalException 脚本执行中出现的异常
     * @throws ScriptTargetException 脚本执行中异常被“目标”抛出
     * @throws XDOException 其他异常.
     */
    public void load() throws XDOException {

        // Declared outside the try so the script catches can report it; it is still null when the
        // failure comes before the script is read.
        String script = null;

        try {

            BeanClass bc = null;
            if (_bean instanceof SelfDescribed) {
                bc = ((SelfDescribed) _bean).introspect();
            } else {
                bc = BeanClassUtil.getBeanClass(_bean.getClass().getName());
            }

            SQLRenderingClass rc = (SQLRenderingClass) _manager.getRenderingClass(bc.type().getQulifiedName());

            script = rc.getLoadScript();
            if (script == null || script.trim().length() == 0) {
                throw new EmptyScriptException(bc.type().getQulifiedName() + "#load()");
            }

            Interpreter	ipr = InterpreterUtil.newInterpreter();
            ipr.set("bean", 		_bean);
            ipr.set("rendering",	this);

            ipr.eval(script);

        } catch (TargetError e) {
            throw new ScriptTargetException(script,e.getTarget());
        } catch (EvalError e) {
            throw new ScriptEvalException(script,e);
        } catch (XDOException e) {
            throw e;
        } catch (Throwable t) {
            XDOException e = new XDOException(t);
            if (_bean instanceof Serializable) {
                e.context().add("bean",(Serializable)_bean);
            }
            throw e;
        }
    }

    public PersistenceManager manager() {
        return	_manager;
    }

    /**
     * Any PersistenceManager other than an SQLPersistenceManager fails the cast with
     * ClassCastException.
     */
    public void managedBy(PersistenceManager persistenceManager) {
        Assert.notNull(persistenceManager, "persistenceManager");
        this._manager = (SQLPersistenceManager) persistenceManager;
    }

    public void finalize() throws Throwable {
        _manager = null;
        _bean = null;
        super.finalize();
    }
}
