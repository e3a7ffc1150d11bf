package com.sylelix.lang.eval.objs;

/**
 * 解析数据对象成员的接口。
 */
public interface Members {

  /**
   * 获取成员列表。
   * @return 成员列表。
   */
  Member[] getMembers();
}
