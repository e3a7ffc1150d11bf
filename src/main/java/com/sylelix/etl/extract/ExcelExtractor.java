/*
 * Reads the first sheet of a spreadsheet resource as a table whose first row holds the column
 * names. inputStruct opens the workbook and builds one string-typed field per column, up to the
 * last used column. extract opens the workbook again and calls inputStruct for the names. It then
 * turns each following row into a map keyed by those names, adds it to a DataSet and reports
 * progress. Any failure in either step is rethrown as an ETLException.
 */
package com.sylelix.etl.extract;

import com.sylelix.etl.DataField;
import com.sylelix.etl.DataSet;
import com.sylelix.etl.DataStruct;
import com.sylelix.etl.ETLException;
import com.sylelix.etl.Extractor;
import com.sylelix.etl.GenericDataField;
import com.sylelix.etl.GenericDataStruct;
import com.sylelix.etl.GenericProgressMonitor;
import com.sylelix.etl.ProgressMonitor;
import com.sylelix.excel.Point;
import com.sylelix.excel.Sheet;
import com.sylelix.excel.WorkbookUtil;
import com.sylelix.io.FileResource;
import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.Print;
import com.sylelix.lang.converters.ConvertUtil;

import java.util.HashMap;

import org.apache.commons.logging.Log;

/**
 * EXCEL抽取器
 */
public class ExcelExtractor implements Extractor {

	protected static Log LOG = LogFactory.getLog(ExcelExtractor.class.getName());

	/**
	 * Both inputStruct and extract open this resource again on every call.
	 */
	private Resource filePath;
	private String fileName;

	public String toDescription() {
		return "Excel文件:" + getFileName();
	}

	/**
	 * @return Returns the fileName.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName The fileName to set.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the filePath
	 */
	public Resource getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(Resource filePath) {
		this.filePath = filePath;
	}

	public DataStruct inputStruct() {
		try {
			WorkbookUtil w = new WorkbookUtil();
			Sheet sheet = w.open(getFilePath()).getSheet(0);// 第一页
			Point point = sheet.getLastCellPoint();
			// The last cell's column index is zero-based, so a sheet whose last used cell is in
			// column index 4 yields 5 fields.
			int cols = point.getCol() + 1;// 列数

			DataStruct struct = new GenericDataStruct();
			struct.setName(getFileName());
			GenericDataField[] fields = new GenericDataField[cols];

			for (int i = 0; i < cols; i++) {
				fields[i] = new GenericDataField();
				fields[i].setName(ConvertUtil.convert(sheet.getPhysicalCellValue(0, (short)i)));
				fields[i].setComment(null);
				fields[i].setType(String.class);
				fields[i].setDisplayLength(0);
				fields[i].setDigits(0);
				// A header cell that converts to null gets an empty name instead, so every field
				// has a non-null name.
				if (fields[i].getName() == null) {
					fields[i].setName("");// Prevent Exception
				}
			}

			struct.setFields(fields);
			return struct;
		} catch (Throwable t) {
			throw new ETLException(t);
		}
	}

	public DataSet extract(String[] fields, ProgressMonitor monitor) {
		DataSet ds = new DataSet();
		if (fields == null) return ds;

		try {
			WorkbookUtil w = new WorkbookUtil();
			Sheet sheet = w.open(getFilePath()).getSheet(0);// 第一页
			Point point = sheet.getLastCellPoint();
			// The last row index doubles as the data-row count because row 0 is the header: a last
			// cell on row 5 means data rows 1 to 5 are read.
			int rows = point.getRow();// 行数
			// Reopens the workbook to get the header names, which every row map uses as keys. If
			// two columns share a header, each row map keeps only the later column's value.
			DataStruct struct = inputStruct();
			DataField[] fs = struct.getFields();
			int count = fs.length;

			for (int i = 0; i < rows; i++) {
				HashMap map = new HashMap();
				String v;

				for (int j = 0; j < count; j++) {
					v = ConvertUtil.convert(sheet.getPhysicalCellValue(i + 1, (short)j));//第一行为列名
					map.put(fs[j].getName(), v);
				}

				ds.add(map);
				// Progress is the share of rows done as a whole percent: with 5 rows, after the
				// second row it is (2.0 / 5) * 100 = 40. When rows is 0 the loop is skipped, so no
				// division takes place.
				monitor.setCurrentExponent((int)((i + 1.0) / rows * 100.0));
			}
		} catch (Throwable t) {
			throw new ETLException(t.getLocalizedMessage(), t);
		}

		return ds;
	}

	/**
	 * Prints the structure and then the extracted data of a local file, dumping the stack trace of
	 * any error.
	 */
	public static void main(String[] args) {
		try {
			ExcelExtractor ae = new ExcelExtractor();
			ae.setFilePath(new FileResource("e:/2.xls"));
			ae.setFileName("t");
			Print.out(ae.inputStruct());
			Print.out(ae.extract(new String[] {"*职工号", "*姓名"}, new GenericProgressMonitor()));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
