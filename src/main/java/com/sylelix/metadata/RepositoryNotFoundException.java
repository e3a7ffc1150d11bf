package com.sylelix.metadata;

/**
 * Thrown by Repositories.getRepository when no repository can be loaded for a class name.
 */
public class RepositoryNotFoundException extends RepositoryException{

    public RepositoryNotFoundException(String message, Throwable cause){
        super(message, cause);
    }
}
