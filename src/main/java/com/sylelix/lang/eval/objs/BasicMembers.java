package com.sylelix.lang.eval.objs;

/**
 * 解析基本类型值的成员。
 */
public class BasicMembers implements Members {

  /**
   * 获取成员列表。
   * @return 成员列表。
   */
  public Member[] getMembers() {
    // Converter-backed values are leaves, so they never have child members.
    return new Member[0];
  }
}
