/*
 * Converts between a spreadsheet layout of SQL table definitions and the Mapping model. Parsing
 * reads the first sheet into Table blocks, each a header row followed by column rows and closed by
 * a blank row. read then turns each block into an SQLEntityClass whose properties come from
 * getProperties, which locates cells through the Indexes field and translates type and attribute
 * labels through the shared PROPS table. preview and read both parse lazily and share the cached
 * _tables array. write goes the other way, laying each table out as a bold header, one row per
 * column and two blank rows, and then saving the workbook to the resource.
 */
package com.sylelix.xdo.sql;

import com.sylelix.excel.Point;
import com.sylelix.excel.Sheet;
import com.sylelix.excel.Workbook;
import com.sylelix.excel.WorkbookUtil;
import com.sylelix.io.Resource;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.sql.UnifiedTypes;
import com.sylelix.utils.PropertiesUtil;

import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;

/**
 * <h3>XLSMappingFile to SQL Mapping File.</h3>
 * <p>
 * <b>File Format:</b>
 * <p>
 * <table border=1 cellspacing=0>
 * <caption><font color=red><b>The Format of Mapping File.</b></font></caption>
 * <tr align="center">
 * <th><b>Title</b></th>
 * <th><b>Name</b></th>
 * <th><b>Attributes</b></th>
 * <th><b>Type</b></th>
 * <th><b>Width</b></th>
 * <th><b>Description</b></th>
 * </tr>
 * <tr>
 * <td><b>[t]Table1</b></td>
 * <td><b>TABLE1</b></td>
 * <td colspan="4" align="center"><b>Description</b></td>
 * </tr>
 * <tr>
 * <td>..ColumnTitle</td>
 * <td>COLUMN_NAME1</td>
 * <td>primary</td>
 * <td>int</td>
 * <td>8</td>
 * <td>[b]</td>
 * </tr>
 * <tr>
 * <td>..ColumnTitle</td>
 * <td>COLUMN_NAME2</td>
 * <td>nullable</td>
 * <td>nvarchar</td>
 * <td>15</td>
 * <td>(s)(i)(u)(b)</td>
 * </tr>
 * <tr>
 * <td>..ColumnTitle</td>
 * <td>COLUMN_NAME3</td>
 * <td>unnullable</td>
 * <td>decimal</td>
 * <td>8,4</td>
 * <td>Default</td>
 * </tr>
 * <tr><td colspan="6">&nbsp;</td></tr>
 * <tr>
 * <td><b>[t]Table2</b></td>
 * <td><b>TABLE2</b></td>
 * <td colspan="4" align="center"><b>Description</b></td>
 * </tr>
 * <tr>
 * <td>..ColumnTitle</td>
 * <td>COLUMN_NAME1</td>
 * <td>primary</td>
 * <td>bigint</td>
 * <td>8</td>
 * <td><b></b></td>
 * </tr>
 * <tr>
 * <td>..ColumnTitle</td>
 * <td>COLUMN_NAME2</td>
 * <td>nullable</td>
 * <td>text</td>
 * <td>3072</td>
 * <td>(s)(i)(u)(ob)</td>
 * </tr>
 * <tr align="center">
 * <th colspan="6"><b>File footer</b><br/> Do not put anything in following rows.</th>
 * </tr>
 * </table>
 *
 * @see XMLMappingFile
 */
public class XLSMappingFile implements MappingFile {
    private static final Log LOG = LogFactory.getLog(XLSMappingFile.class.getName());

    /**
     * Holds the labels that write emits for attributes and types, and the "type." and "attribute."
     * entries that getProperties applies to cells it reads; it stays null when the resource is
     * missing, because that exception is only logged.
     */
    public static Properties PROPS;

    static {
        Properties props = null;
        try {
            props = PropertiesUtil.loadProperties("prefs.xdo.sql.XLSMappingFile");
        } catch (MissingResourceException e) {
            LOG.error("init", e);
        }
        PROPS = props;
    }

    private Resource _resource;
    /**
     * Maps logical column numbers to positions in each parsed row: 0 title, 1 name, 2 attribute, 3
     * type, 4 size, 5 description.
     */
    private Indexes _indexes = new Indexes();
    /**
     * Parsed blocks, null until the first preview or read call; once set they are reused, so later
     * calls do not read the resource again.
     */
    private Table[] _tables;

    public XLSMappingFile() {
    }

    public Indexes getIndexes() {
        return _indexes;
    }

    public Resource getResource() {
        return _resource;
    }

    public void setResource(Resource resource) {
        _resource = resource;
    }

    public boolean isReadable() {
        return true;
    }

    public boolean isWriteable() {
        return true;
    }

    /**
     * Returns the trimmed cell rows of the first block only; when the sheet has no blocks it
     * returns a zero-row array instead of null.
     */
    public String[][] preview() throws MappingException {
        if (_tables == null) parse();
        if (_tables.length > 0) return _tables[0].tokens;
        else return new String[0][Indexes.getDefines().length];
    }

    /**
     * Builds one TABLE entity per parsed block, in sheet order. A MappingException from parse
     * passes through unchanged; any other failure is wrapped with the resource's text as its
     * message.
     */
    public Mapping read() throws MappingException {
        try {
            if (_tables == null) parse();
            SQLEntityClass[] entityClasses = new SQLEntityClass[_tables.length];
            for (int i = 0; i < _tables.length; i++) {
                entityClasses[i] = new SQLEntityClass();
                entityClasses[i].setTitle(_tables[i].title);
                entityClasses[i].setObjectName(_tables[i].name);
                entityClasses[i].setObjectType(SQLEntityClass.TABLE);
                entityClasses[i].setDescription(_tables[i].description);
                entityClasses[i].setProperties(getProperties(_tables[i]));
            }
            Mapping mapping = new Mapping();
            mapping.setEntityClasses(entityClasses);
            return mapping;
        } catch (MappingException e) {
            throw e;
        } catch (Throwable t) {
            throw new MappingException(getResource() + "", t);
        }
    }

    public void write(Mapping mapping) throws MappingException {
        try {
            Workbook wb = new Workbook();
            Sheet sheet = wb.createSheet("tables");
            SQLEntityClass[] classes = mapping.getEntityClasses();
            int row = 0;
            // POI widths are in 1/256 of a character, so 30 * 256 makes column 0 about 30
            // characters wide; every product here stays within the short range.
            sheet.getHSSFSheet().setColumnWidth((short) 0, (short) (30 * 256));
            sheet.getHSSFSheet().setColumnWidth((short) 1, (short) (28 * 256));
            sheet.getHSSFSheet().setColumnWidth((short) 2, (short) (5 * 256));
            sheet.getHSSFSheet().setColumnWidth((short) 3, (short) (5 * 256));
            sheet.getHSSFSheet().setColumnWidth((short) 4, (short) (9 * 256));
            sheet.getHSSFSheet().setColumnWidth((short) 5, (short) (70 * 256));
            // One bold style, created once and shared by all header cells of this workbook.
            HSSFCellStyle style = wb.getHSSFWorkbook().createCellStyle();
            HSSFFont font = wb.getHSSFWorkbook().createFont();
            font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
            style.setFont(font);
            for (int k, i = 0; i < classes.length; i++) {
                // Only TABLE entities are written; entities of other object types produce no rows.
                if (!SQLEntityClass.TABLE.equals(classes[i].getObjectType())) continue;
                sheet.setPhysicalCellValue(row, (short) 0, classes[i].getTitle());
                sheet.setPhysicalCellValue(row, (short) 1, classes[i].getObjectName());
                sheet.setPhysicalCellValue(row, (short) 5, classes[i].getDescription());
                sheet.getPhysicalCell(row, (short) 0).setCellStyle(style);
                sheet.getPhysicalCell(row, (short) 1).setCellStyle(style);
                sheet.getPhysicalCell(row, (short) 5).setCellStyle(style);
                row++;
                SQLEntityProperty[] props = (SQLEntityProperty[]) classes[i].getProperties();
                for (k = 0; k < props.length; k++) {
                    sheet.setPhysicalCellValue(row, (short) 0, props[k].getTitle());
                    sheet.setPhysicalCellValue(row, (short) 1, props[k].getFieldName());
                    // Primary is checked before nullability, so a primary column is labelled
                    // primary even when its nullable flag is false.
                    if (props[k].isPrimary())
                        sheet.setPhysicalCellValue(row, (short) 2, PROPS.getProperty("primary"));
                    else if (!props[k].isNullable())
                        sheet.setPhysicalCellValue(row, (short) 2, PROPS.getProperty("unnullable"));
                    else sheet.setPhysicalCellValue(row, (short) 2, PROPS.getProperty("nullable"));
                    // The type cell shows the PROPS label for the type, or the type itself when no
                    // label exists.
                    sheet.setPhysicalCellValue(row, (short) 3, PROPS.getProperty(props[k].getFieldType(), props[k].getFieldType()));
                    // Precision types get "precision,scale", e.g. precision 8 and scale 4 give
                    // "8,4", which getProperties splits back apart; all other types get the
                    // display size.
                    if (UnifiedTypes.precisionEditable(props[k].getFieldType())) {
                        sheet.setPhysicalCellValue(row, (short) 4,
                            new StringBuffer(props[k].getPrecision() + "").append(",").append(props[k].getScale()).toString());
                    } else {
                        sheet.setPhysicalCellValue(row, (short) 4, props[k].getDisplaySize() + "");
                    }
                    sheet.setPhysicalCellValue(row, (short) 5, props[k].getDescription());
                    row++;
                }
                // row already points past the last column row, so adding 2 leaves two blank rows;
                // parse needs at least one blank row to close a block.
                row += 2;
            }
            // Nothing reaches the resource until the whole sheet is built; any failure is wrapped
            // with the resource's text.
            new WorkbookUtil().save(getResource(), wb);
        } catch (Throwable t) {
            throw new MappingException(getResource() + "", t);
        }
    }

    private void parse() throws MappingException {
        ArrayList list = new ArrayList();
        try {
            Sheet sheet = new WorkbookUtil().open(getResource()).getSheet(0);
            Point point = sheet.getLastCellPoint();
            // Scanning one row past the last used row gives a trailing blank row that flushes the
            // final block; the check after the loop covers the same case.
            int row, rows = point.getRow() + 2;
            // Only the first cols cells of each row are read, where cols is the number of defined
            // columns.
            int col, cols = Indexes.getDefines().length;
            Table table = null;
            for (row = 0; row < rows; row++) {
                // A blank row closes the open block; a run of blank rows is simply skipped.
                if (isEmptyLine(sheet, row, cols)) {
                    if (table != null) {
                        list.add(table);
                        table = null;
                    }
                    continue;
                }
                // The first non-blank row after a blank one is a table header.
                if (table == null) {
                    table = new Table();
                    table.title = ConvertUtil.convert(sheet.getPhysicalCellValue(row, (short) 0));
                    table.name = ConvertUtil.convert(sheet.getPhysicalCellValue(row, (short) 1));
                    table.tokens = new String[0][7];
                    // The title is trimmed and passed to StringUtil.subtract with the "[t]"
                    // marker; the name is only trimmed.
                    if (table.title != null) table.title = StringUtil.subtract(table.title.trim(), "[t]");
                    if (table.name != null) table.name = table.name.trim();
                    // The description is the first non-blank cell from column 2 onward: with cells
                    // 2 to 4 empty and text in cell 5, cell 5 is used. The loop stops as soon as a
                    // value is found.
                    for (col = 2; col < cols &&
                        (table.description == null || table.description.length() == 0); col++) {
                        table.description = ConvertUtil.convert(sheet.getPhysicalCellValue(row, (short) col));
                        if (table.description != null) table.description = table.description.trim();
                    }
                } else {
                    // Every other row is a column row; the token array is copied into one a row
                    // longer, which keeps rows in sheet order.
                    String[] line = getLine(sheet, row, cols);
                    String[][] tokens = new String[table.tokens.length + 1][];
                    System.arraycopy(table.tokens, 0, tokens, 0, table.tokens.length);
                    tokens[table.tokens.length] = line;
                    table.tokens = tokens;
                }
            }
            if (table != null) list.add(table);
            // The list is copied into the array before the finally block clears it.
            _tables = (Table[]) list.toArray(new Table[0]);
        } catch (Throwable t) {
            throw new MappingException(getResource() + "", t);
        } finally {
            Cleaner.clean(list);
        }
    }

    /**
     * Reads the first colcount cells as trimmed strings; a cell that converts to null stays null.
     */
    private String[] getLine(Sheet sheet, int row, int colcount) {
        String[] tokens = new String[colcount];
        for (int i = 0; i < colcount; i++) {
            tokens[i] = ConvertUtil.convert(sheet.getPhysicalCellValue(row, (short) i));
            if (tokens[i] != null) tokens[i] = tokens[i].trim();
        }
        return tokens;
    }

    /**
     * A row counts as empty only when each of its first colcount cells converts to null or to
     * whitespace.
     */
    private boolean isEmptyLine(Sheet sheet, int row, int colcount) {
        for (int i = 0; i < colcount; i++) {
            final String value = ConvertUtil.convert(sheet.getPhysicalCellValue(row, (short) i));
            if (value != null && value.trim().length() > 0) return false;
        }
        return true;
    }

    /**
     * Builds one property per column row and reads each field through _indexes, so the physical
     * column order can differ from the logical one.
     */
    private SQLEntityProperty[] getProperties(Table table) {
        SQLEntityProperty[] props = new SQLEntityProperty[table.tokens.length];
        for (int i = 0; i < table.tokens.length; i++) {
            props[i] = new SQLEntityProperty();
            props[i].setFieldDeclarer(table.name);
            props[i].setTitle(table.tokens[i][_indexes.getIndex(0)]);
            props[i].setFieldName(table.tokens[i][_indexes.getIndex(1)]);
            props[i].setDescription(table.tokens[i][_indexes.getIndex(5)]);
            // The type is looked up as "type." plus the cell, e.g. "type.int"; a missing or blank
            // entry falls back to the raw cell text.
            props[i].setFieldType(PROPS.getProperty(
                new StringBuffer("type.").append(table.tokens[i][_indexes.getIndex(3)]).toString()));
            if (props[i].getFieldType() == null || props[i].getFieldType().trim().length() == 0) {
                props[i].setFieldType(table.tokens[i][_indexes.getIndex(3)]);
            }
            // Runs after the description is set, handing it to PatternUtil.parse together with the
            // property's appendix.
            PatternUtil.parse(props[i].getDescription(), props[i].getAppendix());
            // The attribute cell goes through the "attribute." entries and is matched
            // case-insensitively; an unknown or missing label counts as nullable, and primary sets
            // only the primary flag.
            String attr = PROPS.getProperty(
                new StringBuffer("attribute.")
                    .append(table.tokens[i][_indexes.getIndex(2)]).toString());
            if ("primary".equalsIgnoreCase(attr)) {
                props[i].setPrimary(true);
            } else if ("unnullable".equalsIgnoreCase(attr)) {
                props[i].setNullable(false);
            } else if ("nullable".equalsIgnoreCase(attr)) {
                props[i].setNullable(true);
            } else {
                props[i].setNullable(true);
            }
            String size = table.tokens[i][_indexes.getIndex(4)];
            if (UnifiedTypes.sizeEditable(props[i].getFieldType())) {
                try {
                    // The text is parsed as a double and truncated, so "15" and "15.7" both give
                    // 15; unparsable text is logged and leaves the display size unset.
                    props[i].setDisplaySize((int) Double.parseDouble(size));
                } catch (Throwable t) {
                    LOG.warn(new StringBuffer("Display size of ")
                        .append(table.name).append(".").append(props[i].getFieldName())
                        .append("(").append(props[i].getTitle()).append(")")
                        .append(" is invalid:").append(size).toString(), t);
                }
            } else if (UnifiedTypes.precisionEditable(props[i].getFieldType())) {
                try {
                    // Splits on ASCII and full-width separators, so "8,4", "8.4" and "8；4" all
                    // give precision 8 and scale 4. With a single number, the scale parse fails
                    // and is logged after the precision has already been set.
                    String[] pres = StringUtil.split(size, " ,，;；:：.。*[]{}()");
                    props[i].setPrecision(Integer.parseInt(pres[0]));
                    props[i].setScale(Integer.parseInt(pres[1]));
                } catch (Throwable t) {
                    LOG.warn(new StringBuffer("Precision and scale of ")
                        .append(table.name).append(".").append(props[i].getFieldName())
                        .append("(").append(props[i].getTitle()).append(")")
                        .append(" is invalid:").append(size).toString(), t);
                }
            } else {
                // Types with neither an editable size nor an editable precision ignore the cell
                // and take UnifiedTypes' default size.
                props[i].setDisplaySize(UnifiedTypes.defaultSize(props[i].getFieldType()));
            }
        }
        return props;
    }

    /**
     * One parsed block: the header's title, name and description, plus tokens with one trimmed
     * cell array per column row.
     */
    private class Table {
        private String title;
        private String name;
        private String description;
        private String[][] tokens;
    }
}
