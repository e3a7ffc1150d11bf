/*
 * RepositoryException subtype for an illegal resource; each constructor passes its message and
 * cause, if given, up to RepositoryException.
 */
package com.sylelix.metadata;

public class IllegalResourceException extends RepositoryException{

    public IllegalResourceException(){
    }

    public IllegalResourceException(String message, Throwable cause){
        super(message, cause);
    }

    public IllegalResourceException(String message){
        super(message);
    }

    public IllegalResourceException(Throwable cause){
        super(cause);
    }
}
