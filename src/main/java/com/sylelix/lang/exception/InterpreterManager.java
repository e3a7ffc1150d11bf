/*
 * Looks up message interpreters by throwable class, falling back through superclasses, and
 * translates error codes with them. The static methods delegate to an Actor obtained from a
 * LocalReference; its map from class to interpreter holds the registrations. A type with no
 * registered interpreter anywhere on its superclass chain yields a null message.
 */
package com.sylelix.lang.exception;

import com.sylelix.lang.LocalReference;

import java.util.HashMap;
import java.util.Locale;

public class InterpreterManager
{
    public InterpreterManager()
    {

    }

    public static String interpret(Class throwableType, String errorCode, Locale locale)
    {
        Interpreter interpreter = findInterpreter(throwableType);
        if(interpreter == null){
            return null;
        }else{
            return interpreter.interpret(errorCode, locale);
        }
    }

    public static Interpreter findInterpreter(Class throwableType)
    {
        return findInterpreter(throwableType, true);
    }

    /**
     * With considerSuperType false only an exact class match counts; interfaces are never
     * consulted either way.
     */
    public static Interpreter findInterpreter(Class throwableType, boolean considerSuperType)
    {
        return getActor().findInterpreter(throwableType, considerSuperType);
    }

    public static void registerInterpreter(Class throwableType, Interpreter interpreter)
    {
        getActor().registerInterpreter(throwableType, interpreter);
    }

    private class Actor
    {
        private HashMap _cache = new HashMap();

        private Interpreter findInterpreter(Class throwableType, boolean considerSuperType)
        {
            if(throwableType == null){
                return null;
            }
            if(!considerSuperType){
                return (Interpreter)_cache.get(throwableType);
            }
            // walk from the type itself up through its superclasses
            for(Class superType = throwableType; superType != null; superType = superType.getSuperclass()){
                Interpreter interpreter = (Interpreter)_cache.get(superType);
                if(interpreter != null){
                    return interpreter;
                }
            }
            return null;
        }

        /**
         * Null arguments are ignored; registering again for the same class replaces the earlier
         * interpreter.
         */
        private void registerInterpreter(Class throwableType, Interpreter interpreter)
        {
            if(throwableType == null || interpreter == null){
                return;
            }
            _cache.put(throwableType, interpreter);
        }

        public void finalize() throws Throwable
        {
            _cache.clear();
            super.finalize();
        }
    }

    private static final LocalReference REF = new LocalReference(){
        protected Object createInstance()
        {
            // Actor is a non-static inner class, so a throwaway InterpreterManager instance is
            // needed to construct it.
            return (new InterpreterManager()).new Actor();
        }
    };

    /**
     * The cast holds because createInstance only ever produces Actor instances.
     */
    private static Actor getActor()
    {
        return (Actor)REF.get();
    }
}
