/*
 * RepositoryException subtype for an already existing repository; Repositories throws it with the
 * duplicate target name as message.
 */
package com.sylelix.metadata;

public class RepositoryExistsException extends RepositoryException{

    public RepositoryExistsException(){
    }

    public RepositoryExistsException(String message, Throwable cause){
        super(message, cause);
    }

    public RepositoryExistsException(String message){
        super(message);
    }

    public RepositoryExistsException(Throwable cause){
        super(cause);
    }
}
