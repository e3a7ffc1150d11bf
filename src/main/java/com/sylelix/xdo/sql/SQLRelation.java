/*
 * Wraps one bean so that create, exists, store and remove run the BeanShell scripts held by its
 * SQLRelationClass model. Every operation takes the same path: describe the bean (through
 * SelfDescribed if it implements it, otherwise by its runtime class name), fetch the relation
 * model by qualified type name from the bound manager, take the matching script, and evaluate it
 * in a fresh interpreter with the bean and this wrapper bound as variables. managedBy must be
 * called before any operation, since each one dereferences the manager. Script failures become
 * script exceptions, and any other non-XDO error is wrapped in XDOException.
 */
package com.sylelix.xdo.sql;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.sylelix.lang.Assert;
import com.sylelix.lang.InterpreterUtil;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.SelfDescribed;
import com.sylelix.xdo.Manageable;
import com.sylelix.xdo.PersistenceManager;
import com.sylelix.xdo.Relation;
import com.sylelix.xdo.XDOException;

import java.io.Serializable;

/**
 * SQL关系操作对象。
 */
public class SQLRelation implements Relation, Manageable {

    // ~ Instance fields ////////////////////////////////////////////////////

    private transient SQLPersistenceManager _manager;

    /**
     * Exposed to scripts as the variable "bean".
     */
    private transient Object _bean;

    // ~ Constructors ///////////////////////////////////////////////////////

    /**
     * 创建SQL关系操作对象。
     * @param bean 完整的JavaBean对象。
     */
    public SQLRelation(Object bean) {

        Assert.notNull(bean, "bean");

        _bean = bean;
    }

    // ~ Methods ////////////////////////////////////////////////////////////

    /**
     * 向数据表插入数据。
     * @throws XDOException 插入数据时的错误。
     */
    public void create() throws XDOException {

        String script = null;
        try {

            BeanClass bc = null;
            // SelfDescribed beans report their own BeanClass, so the model is found by the type
            // the bean declares rather than by its Java class.
            if (_bean instanceof SelfDescribed) {
                bc = ((SelfDescribed) _bean).introspect();
            } else {
                bc = BeanClassUtil.getBeanClass(_bean.getClass().getName());
            }

            // getRelationClass throws instead of returning null; the cast requires the mapping to
            // hold SQLRelationClass models.
            SQLRelationClass rc = (SQLRelationClass) _manager.getRelationClass(
                    bc.type().getQulifiedName()
            );

            script = rc.getCreateScript();

            // Null, empty or whitespace-only scripts are rejected before an interpreter is built;
            // for a type named a.B the message is "a.B#create()".
            if (script == null || script.trim().length() == 0) {
                throw new EmptyScriptException(bc.type().getQulifiedName() + "#create()");
            }

            // A new interpreter per call keeps variables set by one script from reaching the next.
            Interpreter ipr = InterpreterUtil.newInterpreter();

            ipr.set("bean", _bean);
            ipr.set("relation", this);

            ipr.eval(script);
        } catch (TargetError e) {
            // Reports an exception thrown by code that the script called, together with the script
            // text.
            throw new ScriptTargetException(script, e.getTarget());
        } catch (EvalError e) {
            throw new ScriptEvalException(script, e);
        } catch (XDOException e) {
            throw e;
        } catch (Throwable t) {
            // Anything else, such as a ClassCastException from the model cast, is wrapped; the
            // bean is attached to the context only when it is Serializable.
            XDOException e = new XDOException(t);
            if (_bean instanceof Serializable) {
                e.context().add("bean", (Serializable)_bean);
            }
            throw e;
        }
    }

    /**
     * 查询数据表是否存在对应记录。
     * @return 查询的记录是否存在。
     * @throws XDOException 操作数据时的错误。
     */
    public boolean exists() throws XDOException {

        String script = null;
        try {

            BeanClass bc = null;
            if (_bean instanceof SelfDescribed) {
                bc = ((SelfDescribed) _bean).introspect();
            } else {
                bc = BeanClassUtil.getBeanClass(_bean.getClass().getName());
            }

            SQLRelationClass rc = (SQLRelationClass) _manager.getRelationClass(
                    bc.type().getQulifiedName()
            );

            script = rc.getExistsScript();

            if (script == null || script.trim().length() == 0) {
                throw new EmptyScriptException(bc.type().getQulifiedName() + "#exists()");
            }

            Interpreter ipr = InterpreterUtil.newInterpreter();

            ipr.set("bean", _bean);
            ipr.set("relation", this);

            // The script must assign a Boolean to the variable "result"; if it is missing or of
            // another type, the cast or unboxing fails and the last catch wraps the error in
            // XDOException.
            ipr.eval(script);

            return ((Boolean) (ipr.get("result"))).booleanValue();
        } catch (TargetError e) {
            throw new ScriptTargetException(script, e.getTarget());
        } catch (EvalError e) {
            throw new ScriptEvalException(script, e);
        } catch (XDOException e) {
            throw e;
        } catch (Throwable t) {
            XDOException e = new XDOException(t);
            if (_bean instanceof Serializable) {
                e.context().add("bean", (Serializable)_bean);
            }
            throw e;
        }
    }

    /**
     * 从数据表删除数据。
     * @throws XDOException 删除数据时的错误。
     */
    public void remove() throws XDOException {

        String script = null;
        try {

            BeanClass bc = null;
            if (_bean instanceof SelfDescribed) {
                bc = ((SelfDescribed) _bean).introspect();
            } else {
                bc = BeanClassUtil.getBeanClass(_bean.getClass().getName());
            }

            SQLRelationClass rc = (SQLRelationClass) _manager.getRelationClass(
                    bc.type().getQulifiedName()
            );

            // Same path as create, using the remove script.
            script = rc.getRemoveScript();

            if (script == null || script.trim().length() == 0) {
                throw new EmptyScriptException(bc.type().getQulifiedName() + "#remove()");
            }

            Interpreter ipr = InterpreterUtil.newInterpreter();

            ipr.set("bean", _bean);
            ipr.set("relation", this);

            ipr.eval(script);
        } catch (TargetError e) {
            throw new ScriptTargetException(script, e.getTarget());
        } catch (EvalError e) {
            throw new ScriptEvalException(script, e);
        } catch (XDOException e) {
            throw e;
        } catch (Throwable t) {
            XDOException e = new XDOException(t);
            if (_bean instanceof Serializable) {
                e.context().add("bean", (Serializable)_bean);
            }
            throw e;
        }
    }

    /**
     * 更新数据表数据。
     * @throws XDOException 更新数据时的错误。
     */
    public void store() throws XDOException {

        String script = null;
        try {

            BeanClass bc = null;
            if (_bean instanceof SelfDescribed) {
                bc = ((SelfDescribed) _bean).introspect();
            } else {
                bc = BeanClassUtil.getBeanClass(_bean.getClass().getName());
            }

            SQLRelationClass rc = (SQLRelationClass) _manager.getRelationClass(
                    bc.type().getQulifiedName()
            );

            // Same path as create, using the store script.
            script = rc.getStoreScript();

            if (script == null || script.trim().length() == 0) {
                throw new EmptyScriptException(bc.type().getQulifiedName() + "#store()");
            }

            Interpreter ipr = InterpreterUtil.newInterpreter();

            ipr.set("bean", _bean);
            ipr.set("relation", this);

            ipr.eval(script);
        } catch (TargetError e) {
            throw new ScriptTargetException(script, e.getTarget());
        } catch (EvalError e) {
            throw new ScriptEvalException(script, e);
        } catch (XDOException e) {
            throw e;
        } catch (Throwable t) {
            XDOException e = new XDOException(t);
            if (_bean instanceof Serializable) {
                e.context().add("bean", (Serializable)_bean);
            }
            throw e;
        }
    }

    /**
     * 返回该对象管理器。
     * @return 对象管理器，如果没有绑定对象管理器，则返回<code>null</code>。
     */
    public PersistenceManager manager() {
        return _manager;
    }

    /**
     * 由持久化管理器管理。
     * @param persistenceManager 持久化管理器。
     */
    public void managedBy(PersistenceManager persistenceManager) {
        Assert.notNull(persistenceManager, "persistenceManager");
        // Only an SQLPersistenceManager can be bound; any other implementation fails this cast
        // with ClassCastException.
        _manager = (SQLPersistenceManager) persistenceManager;
    }

    /**
     *清除属性。
     */
    public void finalize() throws Throwable {
        // Drops both references; the bean itself is left untouched.
        _manager = null;
        _bean = null;
        super.finalize();
    }
}
