/*
 * Registry of entity, relation and rendering class descriptors, each kept in its own array and
 * identified by class id. Add methods ignore null and already-registered ids, and lookups scan
 * linearly and return the first match or null. Remove methods rebuild the array without the entry,
 * call destroy on it and return it. destroy tears everything down by destroying every registered
 * descriptor and dropping all three arrays.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.ArrayUtil;

import java.io.Serializable;

/**
 * A Mapping class for Reflective Object and Entity Model.
 */
public class Mapping implements Serializable {

    public SQLEntityClass[] getEntityClasses() {
        // Unlike the relation and rendering getters, this one never returns null: a missing array
        // is replaced by an empty one, which is kept.
        if (entityClasses == null) {
            entityClasses = new SQLEntityClass[0];
        }

        return entityClasses;
    }

    public void setEntityClasses(SQLEntityClass[] arg) {
        entityClasses = arg;
    }

    public void addEntityClass(SQLEntityClass clazz) {
        // A duplicate id is skipped without notice, so the first class registered under an id
        // stays in place.
        if (clazz == null ||
            findEntityClassById(clazz.getClassid()) != null)
            return;

        entityClasses = (SQLEntityClass[])ArrayUtil.addElement(entityClasses, clazz, SQLEntityClass.class);
    }

    public SQLEntityClass removeEntityClass(String classid) {
        if (entityClasses == null || classid == null)
            return null;

        int len = entityClasses.length;
        for (int i=0; i<len; i++) {
            if (classid.equals(entityClasses[i].getClassid())) {
                SQLEntityClass ret = entityClasses[i];

                // The entry is removed by position before destroy runs, so the caller receives a
                // descriptor that is already detached and destroyed.
                entityClasses = (SQLEntityClass[])ArrayUtil.removeElement(entityClasses, i, SQLEntityClass.class);
                ret.destroy();

                return ret;
            }
        }

        return null;
    }

    /**
     * Class names are not checked for uniqueness when classes are added, so if two entries share a
     * name the earlier one wins.
     */
    public SQLEntityClass findEntityClassByClassName(String className) {
        if (entityClasses == null || className == null)
            return null;

        int len = entityClasses.length;
        for (int i=0; i<len; i++) {
            if (className.equals(entityClasses[i].getClassName()))
                return entityClasses[i];
        }

        return null;
    }

    /**
     * Object names are not unique either; the first match in array order is returned.
     */
    public SQLEntityClass findEntityClassByObjectName(String objectName) {
        if (entityClasses == null || objectName == null)
            return null;

        int len = entityClasses.length;
        for (int i=0; i<len; i++) {
            if (objectName.equals(entityClasses[i].getObjectName()))
                return entityClasses[i];
        }

        return null;
    }

    public SQLEntityClass findEntityClassById(String classid) {
        if (entityClasses == null || classid == null)
            return null;

        int len = entityClasses.length;
        for (int i=0; i<len; i++) {
            if (classid.equals(entityClasses[i].getClassid()))
                return entityClasses[i];
        }

        return null;
    }

    /**
     * <code>SQLRelationClass</code>
     */
    public SQLRelationClass[] getRelationClasses() {
        // Returns null when nothing has been set or added, unlike getEntityClasses.
        return relationClasses;
    }

    /**
     * Set the relations priperty.
     * @param arg the relations
     */
    public void setRelationClasses(SQLRelationClass[] arg) {
        relationClasses = arg;
    }

    /**
     * Add a SQLRelation object.
     * @param clazz SQLRelationClass
     */
    public void addRelationClass(SQLRelationClass clazz) {
        // Same duplicate-id rule as for entity classes: the first relation registered under an id
        // is kept.
        if (clazz == null ||
            findRelationClassById(clazz.getClassid()) != null)
            return;

        relationClasses = (SQLRelationClass[])ArrayUtil.addElement(relationClasses, clazz, SQLRelationClass.class);
    }

    /**
     * Remove a SQLRelationClass object.
     * @param classid id of relation class
     * @return SQLRelationClass return the removed SQLRelationClass, otherwise is null.
     */
    public SQLRelationClass removeRelationClass(String classid) {
        if (relationClasses == null || classid == null)
            return null;

        int len = relationClasses.length;
        for (int i=0; i<len; i++) {
            if (classid.equals(relationClasses[i].getClassid())) {
                SQLRelationClass ret = relationClasses[i];

                // As with entity classes, the removed relation is destroyed before it is returned.
                relationClasses = (SQLRelationClass[])ArrayUtil.removeElement(relationClasses, i, SQLRelationClass.class);
                ret.destroy();

                return ret;
            }
        }

        return null;
    }

    /**
     * Find a SQLRelationClass by id.
     * @param classid relation id
     * @return SQLRelationClass return the SQLRelationClass if exists, otherwise is null.
     */
    public SQLRelationClass findRelationClassById(String classid) {
        if (relationClasses == null || classid == null)
            return null;

        int len = relationClasses.length;
        for (int i=0; i<len; i++) {
            if (classid.equals(relationClasses[i].getClassid())) {
                return relationClasses[i];
            }
        }

        return null;
    }

    public SQLRelationClass findRelationClassByClassName(String className) {
        if (relationClasses == null || className == null)
            return null;

        int len = relationClasses.length;
        for (int i=0; i<len; i++) {
            if (className.equals(relationClasses[i].getClassName()))
                return relationClasses[i];
        }

        return null;
    }

    /**
     * <code>SQLRenderingClass</code>
     */
    public SQLRenderingClass[] getRenderingClasses() {
        // Returns null when nothing has been set or added.
        return renderingClasses;
    }

    public void setRenderingClasses(SQLRenderingClass[] arg) {
        renderingClasses = arg;
    }

    public void addRenderingClass(SQLRenderingClass clazz) {
        if (clazz == null ||
            findRenderingClassById(clazz.getClassid()) != null)
            return;

        // Same duplicate-id rule; the first rendering class registered under an id is kept.
        renderingClasses = (SQLRenderingClass[])ArrayUtil.addElement(renderingClasses, clazz, SQLRenderingClass.class);
    }

    public SQLRenderingClass removeRenderingClass(String classid) {
        if (renderingClasses == null || classid == null)
            return null;

        int len = renderingClasses.length;
        for (int i=0; i<len; i++) {
            if (classid.equals(renderingClasses[i].getClassid())) {
                SQLRenderingClass ret = renderingClasses[i];

                renderingClasses = (SQLRenderingClass[])ArrayUtil.removeElement(renderingClasses, i, SQLRenderingClass.class);
                ret.destroy();

                return ret;
            }
        }

        return null;
    }

    public SQLRenderingClass findRenderingClassById(String classid) {
        if (renderingClasses == null || classid == null)
            return null;

        int len = renderingClasses.length;
        for (int i=0; i<len; i++) {
            if (classid.equals(renderingClasses[i].getClassid()))
                return renderingClasses[i];
        }

        return null;
    }

    public SQLRenderingClass findRenderingClassByClassName(String className) {
        if (renderingClasses == null || className == null)
            return null;

        int len = renderingClasses.length;
        for (int i=0; i<len; i++) {
            if (className.equals(renderingClasses[i].getClassName()))
                return renderingClasses[i];
        }

        return null;
    }

    /**
     * Every registered descriptor is destroyed before its array is dropped. After this call
     * getEntityClasses hands back a new empty array, while the relation and rendering getters
     * return null.
     */
    public void destroy() {
        if (entityClasses != null) {
            int len = entityClasses.length;
            for (int i=0; i<len; i++) {
                entityClasses[i].destroy();
            }
        }
        entityClasses = null;

        if (relationClasses != null) {
            int len = relationClasses.length;
            for (int i=0; i<len; i++) {
                relationClasses[i].destroy();
            }
        }
        relationClasses = null;

        if (renderingClasses != null) {
            int len = renderingClasses.length;
            for (int i=0; i<len; i++) {
                renderingClasses[i].destroy();
            }
        }
        renderingClasses = null;
    }

    /**
     * Only drops the three array references; unlike destroy, it does not call destroy on the
     * descriptors.
     */
    public void finalize() throws Throwable {
        entityClasses = null;
        relationClasses = null;
        renderingClasses = null;

        super.finalize();
    }

    private SQLEntityClass[] entityClasses;
    private SQLRelationClass[] relationClasses;
    private SQLRenderingClass[] renderingClasses;
}
