/*
 * A StorageException subtype whose four constructors pass their message and cause straight to the
 * parent class.
 */
package com.sylelix.mast.code;

public class StoreCatalogsException extends StorageException {

   public StoreCatalogsException() {
      super();
   }

   public StoreCatalogsException(String message, Throwable cause) {
      super(message, cause);
   }

   public StoreCatalogsException(String message) {
      super(message);
   }

   public StoreCatalogsException(Throwable cause) {
      super(cause);
   }

}
