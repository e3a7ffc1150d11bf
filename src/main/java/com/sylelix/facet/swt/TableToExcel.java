/*
 * Exports what an SWT Table shows into a one-sheet spreadsheet file. convert decides the target,
 * asking the user with a file dialog when no file was given, asks for confirmation before
 * overwriting an existing file, then calls performConvert. performConvert writes the column titles
 * in bold on the first row and each table item's cell texts on the rows below, then saves the
 * workbook. Any failure during the export is shown in an error dialog instead of being thrown.
 */
package com.sylelix.facet.swt;

import com.sylelix.excel.Sheet;
import com.sylelix.excel.Workbook;
import com.sylelix.excel.WorkbookUtil;
import com.sylelix.io.FileResource;
import com.sylelix.lang.Assert;

import java.io.File;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Table;

/**
 * 数据表格生成Excel电子数据表。<br>
 * 
 */
public class TableToExcel {
    /**
     * 文件后缀名。
     */
    private static final String[] EXTS = new String[] { "*.xls" };

    /**
     * 表格。
     */
    private Table _table;

    /**
     * 导出的文件。
     */
    private File _file;

    /**
     * 构造函数。<br>
     * 
     * @param table 表格
     * @param file 导出的文件；<code>null</code> 表示需要提示选择导出文件。
     */
    public TableToExcel(Table table, File file) {
	// The table is required because its shell, columns and items are used by every step; the file
	// may be null.
	Assert.notNull(table, "table");
	_table = table;
	_file = file;
    }

    /**
     * 转换，可能需要提示选择文件。<br>
     * 
     */
    public void convert() {
	File file = _file;
	if (file == null) {
	    String path = DialogUtil.openFile(_table.getShell(), MessageUtil
		    .getMessage("ToExcel.export.selectfile"), EXTS, null);
	    // A cancelled file dialog returns null and nothing is written.
	    if (path == null)
		return;

	    file = new File(path);
	}

	// An existing file is only replaced after the user confirms; declining ends the export.
	if (file.exists()
		&& !MessageDialog.openConfirm(_table.getShell(), MessageUtil
			.getMessage("ToExcel.export.title"), MessageUtil
			.getMessage("ToExcel.export.exists")))
	    return;

	performConvert(file);
    }

    /**
     * 执行导出。<br>
     * 
     * @param file 导出的文件
     */
    protected void performConvert(File file) {
	try {
	    Workbook wb = new Workbook();
	    Sheet sheet = wb.createSheet("Sheet1");

	    int cols = _table.getColumnCount();
	    int rows = _table.getItemCount();

	    // 表头
	    HSSFCellStyle style = wb.getHSSFWorkbook().createCellStyle();
	    HSSFFont font = wb.getHSSFWorkbook().createFont();
	    font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
	    style.setFont(font);
	    
	    for (int i = 0; i < cols; i++) {
		// The width is in units of 1/256 of a character, so 30 * 256 = 7680 makes every column
		// about 30 characters wide.
		sheet.getHSSFSheet().setColumnWidth((short) i, (short) (30 * 256));
		sheet.setPhysicalCellValue(0, (short) i, _table.getColumn(i).getText());
		sheet.getPhysicalCell(0, (short) i).setCellStyle(style);
	    }

	    for (int i = 0; i < rows; i++) {
		// Row 0 holds the header, so table item i goes to sheet row i + 1; for example the third
		// item (i = 2) lands on row 3.
		int row = i + 1;
		for (int j = 0; j < cols; j++)
		    sheet.setPhysicalCellValue(row, (short) j, _table.getItem(i).getText(j));
	    }

	    new WorkbookUtil().save(new FileResource(file), wb);
	} catch (Throwable t) {
	    DialogUtil.showError(_table.getShell(), t);
	}
    }
}
