/*
 * Unchecked exception signalling access to a property that a dynamic bean does not define. Each
 * constructor passes its arguments unchanged to the matching RuntimeException constructor, so code
 * that throws it need not declare it.
 */
package com.sylelix.beans.dyna;

/**
 * <p>访问动态Bean未定义的属性时抛出的异常
 *
 */
public class DynaPropertyNotFoundException extends RuntimeException{

  /**
   * @see RuntimeException#RuntimeException()
   */
  public DynaPropertyNotFoundException() {
    super();
  }


  /**
   * @see RuntimeException#RuntimeException( String, Throwable )
   */
  public DynaPropertyNotFoundException( String message, Throwable cause ) {
    super(message, cause);
  }


  /**
   * @see RuntimeException#RuntimeException( String )
   */
  public DynaPropertyNotFoundException( String message ) {
    super(message);
  }


  /**
   * @see RuntimeException#RuntimeException( Throwable )
   */
  public DynaPropertyNotFoundException( Throwable cause ) {
    super(cause);
  }

}
