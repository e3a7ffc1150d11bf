/*
 * RepositoryException subtype for an unsupported target type; each constructor passes its message
 * and cause, if given, up to RepositoryException.
 */
package com.sylelix.metadata;

public class UnsupportedTargetTypeException extends RepositoryException{

    public UnsupportedTargetTypeException(){
    }

    public UnsupportedTargetTypeException(String message, Throwable cause){
        super(message, cause);
    }

    public UnsupportedTargetTypeException(String message){
        super(message);
    }

    public UnsupportedTargetTypeException(Throwable cause){
        super(cause);
    }
}
