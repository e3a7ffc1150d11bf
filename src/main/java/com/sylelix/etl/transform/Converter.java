/*
 * Describes one field conversion: where its input comes from, which operation turns it into a
 * value, and which output field receives it. It also holds the text constants that select each
 * choice.
 */
package com.sylelix.etl.transform;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

/**
 * 字段转换对象接口
 */
public interface Converter extends Serializable {

	/**
	 * Input type values; the function names and revise names below are the matching parameters for
	 * the function input type and the revise operation.
	 */
	String INPUT_TYPE_FIELD = "字段";
	String INPUT_TYPE_CONSTANT = "常量";
	String INPUT_TYPE_FUNCTION = "函数";

	String OPERATION_TYPE_COPY = "复制";
	String OPERATION_TYPE_REVISE = "修正";
	String OPERATION_TYPE_MAPPING = "映射";
	String OPERATION_TYPE_SCRIPT = "脚本";
	String OPERATION_TYPE_FORMULA = "公式";

	String FUNCTION_GID = "自动生成全局ID";
	String FUNCTION_Y = "自动生成年号";
	String FUNCTION_YM = "自动生成年月时间戳";
	String FUNCTION_YMD = "自动生成年月日时间戳";
	String FUNCTION_TIME = "自动生成精确到毫秒的时间戳";
	String FUNCTION_INDEX = "自动生成索引号";

	String REVISE_Y = "修正为四位年号";
	String REVISE_YM = "修正为六位年月";
	String REVISE_YMD = "修正为八位年月日";
	String REVISE_YMDT = "修正为十四位日期和时间";

	boolean isEnabled();

	void setEnabled(boolean enabled);

	String getOperationParameter();

	void setOperationParameter(String operationParameter);

	String getOperationType();

	void setOperationType(String operationType);

	String getInputParameter();

	void setInputParameter(String inputParameter);

	String getInputType();

	void setInputType(String inputType);

	String getOutputField();

	void setOutputField(String outputField);

	Properties getAppendix();

	void setAppendix(Properties appendix);

	/**
	 * Reads from the input record map and writes into the output record map for the record the
	 * context points at.
	 */
	void convert(HashMap input, HashMap output, Context ctx);
}
