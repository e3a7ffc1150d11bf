/*
 * Renders every sheet of a workbook as plain text, each as its name on one line followed by a grid
 * of cell values. Cells are read row by row up to the sheet's last cell point and joined by the
 * column and row delimiters. Sheets are separated by the sheet delimiter. Any failure while
 * opening or reading is wrapped in an ExtractException named after the resource.
 */
package com.sylelix.io.extract;

import com.sylelix.excel.Point;
import com.sylelix.excel.Sheet;
import com.sylelix.excel.Workbook;
import com.sylelix.excel.WorkbookUtil;
import com.sylelix.io.Resource;
import com.sylelix.lang.converters.ConvertUtil;

public class ExcelTextExtractor implements TextExtractor
{
	private String rowDelimiter = "\r\n";

	private String columnDelimiter = " ";

	private String sheetDelimiter = "\r\n\r\n";
	
	public String extract(Resource resource) throws ExtractException 
	{
		StringBuffer out = new StringBuffer();
		try
		{
			WorkbookUtil wu = new WorkbookUtil();
			Workbook wb = wu.open(resource);

			Sheet[] sheets = wb.getSheets();

			int len = sheets.length;

			for(int i = 0; i < len; i ++)
			{
				// Sheets S1 and S2 produce "S1\r\n", then S1's grid, then "\r\n\r\n", "S2\r\n" and
				// S2's grid, with nothing after the last sheet.
				if(i > 0)
				{
					out.append(getSheetDelimiter());
				}
				out.append(sheets[i].getName());
				out.append(getRowDelimiter());
				extractSheet(sheets[i], out);				
			}

			return out.toString();			
		}
		catch(Throwable t)
		{
			throw new ExtractException(new StringBuffer().append(resource).toString(), t);
		}
	}

	private void extractSheet(Sheet sheet, StringBuffer out)
	{
		Point point = sheet.getLastCellPoint();

		// Row and column indexes run from 0 to the last cell's. A last cell at row 3, column 2
		// reads rows 0 to 3 and columns 0 to 2.
		int rows = point.getRow() + 1;
		int cols = point.getCol() + 1;
		
		for(int i = 0; i < rows; i++)
		{
			if(i > 0)
			{
				out.append(getRowDelimiter());
			}

			for(int j = 0; j < cols; j++)
			{
				if(j > 0)
				{
					out.append(getColumnDelimiter());
				}
				// Every position in the range is read, so empty or null cells still emit their
				// column delimiters and keep the grid aligned.
				String v = ConvertUtil.convert(sheet.getPhysicalCellValue(i, (short)j));
				if(v != null)
				{
					out.append(v);
				}
			}
		}		
	}
	
	public String getColumnDelimiter()
	{
		return columnDelimiter;
	}

	public void setColumnDelimiter(String columnDelimiter)
	{
		this.columnDelimiter = columnDelimiter;
	}

	public String getRowDelimiter()
	{
		return rowDelimiter;
	}

	public void setRowDelimiter(String rowDelimiter)
	{
		this.rowDelimiter = rowDelimiter;
	}

	public String getSheetDelimiter()
	{
		return sheetDelimiter;
	}

	public void setSheetDelimiter(String sheetDelimiter)
	{
		this.sheetDelimiter = sheetDelimiter;
	}

}
