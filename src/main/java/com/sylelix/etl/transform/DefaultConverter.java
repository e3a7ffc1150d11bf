/*
 * Carries out one field conversion configured through its properties. convert first resolves a
 * value with getInputValue from a field, a constant or a generator function. It then dispatches on
 * the operation type to copy the value, revise it to a fixed date format, look it up in a mapping
 * table, or run a BeanShell script or formula. All selectors are compared case-insensitively
 * against the Converter constants, and an unrecognised or null operation type leaves the output
 * untouched.
 */
package com.sylelix.etl.transform;

import bsh.Interpreter;

import com.sylelix.etl.ETLException;
import com.sylelix.lang.InterpreterUtil;
import com.sylelix.lang.TimeUtil;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.eval.BshEvaluator;
import com.sylelix.lang.eval.vars.MapVariablesFactory;
import com.sylelix.utils.Sequencer;

import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * 缺省字段转换对象
 */
public class DefaultConverter implements Converter {

	private String inputType;
	private String inputParameter;
	private String operationType;
	private String operationParameter;
	private String outputField;
	private boolean enabled;
	private Properties appendix;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Properties getAppendix() {
		// Created empty on first access, so the getter never returns null.
		if (appendix == null) appendix = new Properties();
		return appendix;
	}

	public void setAppendix(Properties appendix) {
		this.appendix = appendix;
	}

	/**
	 * @return the operationParameter
	 */
	public String getOperationParameter() {
		return operationParameter;
	}

	/**
	 * @param operationParameter the operationParameter to set
	 */
	public void setOperationParameter(String operationParameter) {
		this.operationParameter = operationParameter;
	}

	/**
	 * @return the operationType
	 */
	public String getOperationType() {
		return operationType;
	}

	/**
	 * @param operationType the operationType to set
	 */
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	/**
	 * @return the inputParameter
	 */
	public String getInputParameter() {
		return inputParameter;
	}

	/**
	 * @param inputParameter the inputParameter to set
	 */
	public void setInputParameter(String inputParameter) {
		this.inputParameter = inputParameter;
	}

	/**
	 * @return the inputType
	 */
	public String getInputType() {
		return inputType;
	}

	/**
	 * @param inputType the inputType to set
	 */
	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	/**
	 * @return the outputField
	 */
	public String getOutputField() {
		return outputField;
	}

	/**
	 * @param outputField the outputField to set
	 */
	public void setOutputField(String outputField) {
		this.outputField = outputField;
	}

	public void convert(HashMap input, HashMap output, Context ctx) {
		Object value = getInputValue(input, ctx);

		if (OPERATION_TYPE_COPY.equalsIgnoreCase(getOperationType())) {
			output.put(getOutputField(), value);
		} else if (OPERATION_TYPE_REVISE.equalsIgnoreCase(getOperationType())) {
			// A date (a DBF D field) is revised from its own time, not from its toString() text.
			if (value instanceof Date) value = TimeUtil.format((Date) value, "yyyyMMddHHmmss");
			// Null becomes an empty string before formatting. A "?" from TimeUtil.format is
			// replaced by nines as long as the pattern, for example "9999" for the four-digit
			// year. An unknown revise parameter writes nothing.
			if (REVISE_Y.equalsIgnoreCase(getOperationParameter())) {
				String v = TimeUtil.format(value == null ? "" : value.toString(), "yyyy");
				output.put(getOutputField(), "?".equals(v) ? "9999" : v);
			} else if (REVISE_YM.equalsIgnoreCase(getOperationParameter())) {
				String v = TimeUtil.format(value == null ? "" : value.toString(), "yyyyMM");
				output.put(getOutputField(), "?".equals(v) ? "999999" : v);
			} else if (REVISE_YMD.equalsIgnoreCase(getOperationParameter())) {
				String v = TimeUtil.format(value == null ? "" : value.toString(), "yyyyMMdd");
				output.put(getOutputField(), "?".equals(v) ? "99999999" : v);
			} else if (REVISE_YMDT.equalsIgnoreCase(getOperationParameter())) {
				String v = TimeUtil.format(value == null ? "" : value.toString(), "yyyyMMddHHmmss");
				output.put(getOutputField(), "?".equals(v) ? "99999999999999" : v);
			}
		} else if (OPERATION_TYPE_MAPPING.equalsIgnoreCase(getOperationType())) {
			// The operation parameter holds the mapping table id.
			MappingTable table = MappingTableManager.instance().getMappingTableById(getOperationParameter());

			if (table != null) {
				String i = ConvertUtil.convert(value);
				String v = table.get(i);
				// The table returns the id of the best-matching entry; when nothing matches, the
				// input text itself is kept, so unmapped values pass through.
				output.put(getOutputField(), v == null ? i : v);
			} else {
				// A missing table is reported only for the record at position 0, so the message
				// appears once per run rather than once per record; the output field is left
				// unset.
				if (ctx.getPosition() == 0) ctx.getMonitor().addMessage(getOperationParameter() + " 不存在");
			}
		} else if (OPERATION_TYPE_SCRIPT.equalsIgnoreCase(getOperationType())) {
			try {
				// A new interpreter is made on each call. The script sees input, output, ctx,
				// value and this converter, and its own result is discarded, so anything it
				// produces must be put into output by the script itself.
				Interpreter ipr = InterpreterUtil.newInterpreter();
				ipr.set("input", input);
				ipr.set("output", output);
				ipr.set("ctx", ctx);
				ipr.set("value", value);
				ipr.set("converter", this);
				ipr.eval(getOperationParameter());
			} catch (Throwable t) {
				// The script text becomes the exception message, so the failing converter can be
				// identified.
				throw new ETLException(getOperationParameter(), t);
			}
		} else if (OPERATION_TYPE_FORMULA.equalsIgnoreCase(getOperationType())) {
			try {
				// Formula variables are resolved from the input record's entries, and the result
				// is stored in the output field as returned.
				MapVariablesFactory mvf = new MapVariablesFactory(input);
				Object v = new BshEvaluator().eval(mvf, getOperationParameter());
				output.put(getOutputField(), v);
			} catch (Throwable t) {
				throw new ETLException(getOperationParameter(), t);
			}
		}
	}

	/**
	 * Returns null when the input type or function name matches nothing; for the constant type,
	 * the parameter text itself is the value.
	 */
	protected Object getInputValue(HashMap input, Context ctx) {
		if (INPUT_TYPE_FIELD.equalsIgnoreCase(getInputType())) {
			return input.get(getInputParameter());
		} else if (INPUT_TYPE_CONSTANT.equalsIgnoreCase(getInputType())) {
			return getInputParameter();
		} else if (INPUT_TYPE_FUNCTION.equalsIgnoreCase(getInputType())) {
			if (FUNCTION_GID.equalsIgnoreCase(getInputParameter())) {
				return Sequencer.timeSequence("127.0.0.127");
			} else if (FUNCTION_Y.equalsIgnoreCase(getInputParameter())) {
				return TimeUtil.format("yyyy");
			} else if (FUNCTION_YM.equalsIgnoreCase(getInputParameter())) {
				return TimeUtil.format("yyyyMM");
			} else if (FUNCTION_YMD.equalsIgnoreCase(getInputParameter())) {
				return TimeUtil.format("yyyyMMdd");
			} else if (FUNCTION_TIME.equalsIgnoreCase(getInputParameter())) {
				return TimeUtil.dateTimeWithMs();
			} else if (FUNCTION_INDEX.equalsIgnoreCase(getInputParameter())) {
				// One-based record number as text: position 0 gives "1".
				return new StringBuffer().append(ctx.getPosition() + 1).toString();
			}
		}

		return null;
	}
}
