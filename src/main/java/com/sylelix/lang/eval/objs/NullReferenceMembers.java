/*
 * Member parser for a null value, whose member list is always empty.
 */
package com.sylelix.lang.eval.objs;

/**
 * NullReference的成员列表。
 */
public class NullReferenceMembers implements Members {

  /**
   * 获取成员列表。
   * @return 对于NullReference总是返回长度为0的数组。
   */
  public Member[] getMembers() {
    return new Member[0];
  }
}
