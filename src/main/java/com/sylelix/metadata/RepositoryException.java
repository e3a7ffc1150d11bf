package com.sylelix.metadata;

import com.sylelix.lang.EnhancedRuntimeException;

/**
 * Base of the metadata repository exceptions. Unchecked, so a repository that meets a bad target
 * while storing attributes can fail from inside its setters.
 */
public class RepositoryException extends EnhancedRuntimeException{

    public RepositoryException(){
    }

    public RepositoryException(String message, Throwable cause){
        super(message, cause);
    }

    public RepositoryException(String message){
        super(message);
    }

    public RepositoryException(Throwable cause){
        super(cause);
    }
}
