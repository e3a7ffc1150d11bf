/*
 * Gathers the constant names shared by this package: the request parameters that Scheduler reads
 * to choose a responser alias and a method, plus further parameter names and session attribute
 * keys.
 */
package com.sylelix.mast;

/**
 * 常量
 */
public interface Name
{
    /**
     * Responser 映射参数名字
     */
    String PAGE_RESPER = "lom_resper";
    
    /**
     * Method 映射参数名字
     */
    String PAGE_METHOD = "lom_meth";
    
    /**
     * Request
     */
    String RES = "lom_resr";
    
    /**
     * 提交的表单
     */
    String OPR = "lom_oper";

    /**
     * SESSION Exception
     */
    String SESSION_EXCEPTION = "com.sylelix.mast.session.exception";
    
    String SESSION_MESSAGE = "com.sylelix.mast.session.message";
    
    String SESSION_LOCALE = "com.sylelix.mast.session.locale";
}
