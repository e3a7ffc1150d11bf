package com.sylelix.facet.swt;

import com.sylelix.pool.trace.Summary;

/**
 * 统计的事件监听器。<br>
 * 
 */
public interface SummaryListener {
    /**
     * 条目的选择事件。
     * 
     * @param summary 统计器
     * @param columns 当前统计的列
     * @param values 当前条目的属性值对应各列的计算结果
     */
    public void summarySelected(Summary summary, int[] columns, Object[] values);
}
