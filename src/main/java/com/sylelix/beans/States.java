package com.sylelix.beans;

/**
 * JavaBeans状态常量定义。
 */
public class States {

  private States() {
  }


  /** 只读属性 */
  public static long READ_ONLY = 1L;// 0000000000000000000000000000000000000000000000000001,

  /** 可读可写属性 */
  public static long WRITABLE = 2L;// 0000000000000000000000000000000000000000000000000010,

  /**
   * 是否只读
   *
   * @param stateCode long
   * @return boolean
   */
  public static boolean isReadOnly( long stateCode ) {
    // Only the READ_ONLY bit is tested, so flags combine: a stateCode of 3 is both read-only and
    // writable.
    if( (stateCode & READ_ONLY) == READ_ONLY ) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * 是否可写
   *
   * @param stateCode long
   * @return boolean
   */
  public static boolean isWritable( long stateCode ) {
    if( (stateCode & WRITABLE) == WRITABLE ) {
      return true;
    } else {
      return false;
    }
  }

}
