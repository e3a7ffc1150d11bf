/*
 * Exports the rows and columns of an SWT tree to an Excel workbook file, asking the user for a
 * target when none was given and for confirmation before overwriting an existing file. convert
 * picks and checks the file, then performConvert writes a bold header row from the column titles,
 * followed by one row per tree item. Child items are written recursively, depth first, directly
 * below their parent. A shared Counter carries the current row index through every level of the
 * recursion, so rows never overlap.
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeToExcel {

    private static final String[] EXTS =
        new String[] {"*.xls"};

    private Tree _tree;
    private File _file;

    public TreeToExcel(final Tree tree, final File file) {
        Assert.notNull(tree, "tree");

        _tree = tree;
        _file = file;
    }

    public void convert() {
        File file = _file;
        // A null file from the constructor means the user picks one; cancelling the dialog gives a
        // null path and ends the export without writing anything.
        if(file == null) {
            final String path = DialogUtil.openFile(_tree.getShell(),
                MessageUtil.getMessage("ToExcel.export.selectfile"), EXTS, null);

            if(path == null) {
                return;
            }

            file = new File(path);
        }

        // An existing file is only overwritten after the user confirms; declining leaves it
        // untouched.
        if(file.exists() && !MessageDialog
                   .openConfirm(_tree.getShell(), MessageUtil.getMessage("ToExcel.export.title"),
                    MessageUtil.getMessage("ToExcel.export.exists"))) {
            return;
        }

        performConvert(file);
    }

    protected void performConvert(final File file) {
        // Any failure, from building the sheet to saving it, is caught and shown in an error
        // dialog, so nothing propagates to the caller.
        try {
            final Workbook wb = new Workbook();
            final Sheet sheet = wb.createSheet("Sheet1");
            final int cols = _tree.getColumnCount();

            final int rows = _tree.getItemCount();
            final HSSFCellStyle style = wb.getHSSFWorkbook().createCellStyle();
            final HSSFFont font = wb.getHSSFWorkbook().createFont();

            font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
            style.setFont(font);
            style.setWrapText(true);

            for(int i = 0; i < cols; i++) {
                // POI measures width in units of 1/256 of a character, so each column is about 30
                // characters wide.
                sheet.getHSSFSheet().setColumnWidth((short)i, (short)7680);
                sheet.setPhysicalCellValue(0, (short)i, _tree.getColumn(i).getText());
                sheet.getPhysicalCell(0, (short)i).setCellStyle(style);
            }

            final Counter row = new Counter();

            for(int i = 0; i < rows; i++) {
                // Row 0 holds the headers, so the counter is advanced before writing. The first
                // top-level item lands in row 1, and after a parent with two leaf children (rows 2
                // and 3) the next top-level item lands in row 4.
                row.index += 1;

                for(int j = 0; j < cols; j++) {
                    sheet.setPhysicalCellValue(row.index, (short)j, _tree.getItem(i).getText(j));
                }

                convertChildren(sheet, _tree.getItem(i).getItems(), row);
            }

            new WorkbookUtil().save(new FileResource(file), wb);
        } catch(Throwable t) {
            DialogUtil.showError(_tree.getShell(), t);
        }
    }

    private void convertChildren(final Sheet sheet, final TreeItem[] items,
                                 final Counter row) {
        if((items == null) || (items.length == 0)) {
            return;
        }

        final int cols = _tree.getColumnCount();
        final int rows = items.length;

        for(int i = 0; i < rows; i++) {
            row.index += 1;

            for(int j = 0; j < cols; j++) {
                sheet.setPhysicalCellValue(row.index, (short)j, items[i].getText(j));
            }

            convertChildren(sheet, items[i].getItems(), row);
        }
    }

    /**
     * Mutable holder, so recursive calls share and advance one row index.
     */
    private class Counter {
        private int index = 0;
    }
}
