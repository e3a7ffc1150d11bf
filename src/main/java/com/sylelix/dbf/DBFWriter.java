/*
 * Builds a dBase file in memory: setFields fixes the field list, addRecord stores each value
 * array, and write emits the header followed by every record. The calls must run in that order,
 * since records need fields and fields cannot change once records exist. Each record is a space,
 * the not-deleted flag, followed by each value turned into exactly its field's length of bytes;
 * the stream ends with 0x1A and is flushed but not closed.
 */
package com.sylelix.dbf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Collects records in memory and writes them as a DBF stream. Values are formatted only in write,
 * so field lengths may still be changed after setFields. Character values are encoded with the
 * character set held here, GBK unless changed.
 */
public class DBFWriter {

    private DBFField[] fields;
    private List records = new ArrayList();
    private String _characterSet = "GBK";

    public void setCharacterSet(String characterSet) {
        _characterSet = characterSet;
    }

    public void setFields(DBFField[] fields) throws DBFException {
        if (fields == null || fields.length == 0)
            throw new DBFException("No fields");
        if (!records.isEmpty())
            throw new DBFException("Fields must be set before records are added");
        this.fields = fields;
    }

    /**
     * Adds one record, one value per field: text for 'C' and 'M', a Number (or numeric text) for
     * 'N' and 'F', a Date for 'D', a Boolean for 'L'. Null values are written blank.
     */
    public void addRecord(Object[] values) throws DBFException {
        if (fields == null)
            throw new DBFException("Fields are not set");
        if (values == null || values.length != fields.length)
            throw new DBFException("Record has " + (values == null ? 0 : values.length) + " values for "
                    + fields.length + " fields");
        // The array is stored, not copied, so changing it before write changes the written record;
        // value types are checked only in write.
        records.add(values);
    }

    public void write(OutputStream out) throws DBFException {
        if (fields == null)
            throw new DBFException("Fields are not set");
        try {
            DataOutputStream dout = new DataOutputStream(out);
            DBFHeader header = new DBFHeader();
            // DBFHeader computes header and record lengths from these fields as it writes, so they
            // match the bytes format produces.
            header.fieldArray = fields;
            header.numberOfRecords = records.size();
            header.write(dout);
            for (int r = 0; r < records.size(); r++) {
                Object[] values = (Object[]) records.get(r);
                dout.writeByte(' ');
                for (int i = 0; i < fields.length; i++)
                    dout.write(format(fields[i], values[i]));
            }
            dout.writeByte(0x1A);
            dout.flush();
        } catch (IOException e) {
            throw new DBFException(e);
        }
    }

    private byte[] format(DBFField field, Object value) throws IOException, DBFException {
        int length = field.getLength();
        switch (field.getDataType()) {
            case 'N':
            case 'F':
                if (value == null)
                    return DBFUtil.pad(new byte[0], length, true);
                try {
                    // Example: a field of length 8 with 2 decimals turns 3.14159 into "3.14",
                    // padded left to "    3.14"; text longer than the field, minus sign included,
                    // fails rather than being cut.
                    BigDecimal n = new BigDecimal(value.toString().trim())
                            .setScale(field.getDecimalDigits(), BigDecimal.ROUND_HALF_UP);
                    byte[] b = n.toPlainString().getBytes("US-ASCII");
                    if (b.length > length)
                        throw new DBFException("Value " + value + " does not fit field " + field.getName());
                    return DBFUtil.pad(b, length, true);
                } catch (NumberFormatException e) {
                    throw new DBFException("Not a number for field " + field.getName() + ": " + value, e);
                }
            case 'D':
                if (value == null)
                    return DBFUtil.pad(new byte[0], length, false);
                return DBFUtil.pad(new SimpleDateFormat("yyyyMMdd").format((Date) value).getBytes("US-ASCII"), length, false);
            case 'L':
                // A null boolean is written as '?', the dBase mark for an unknown logical value.
                if (value == null)
                    return DBFUtil.pad(new byte[]{(byte) '?'}, length, false);
                return DBFUtil.pad(new byte[]{(byte) (((Boolean) value).booleanValue() ? 'T' : 'F')}, length, false);
            default:
                // Text for 'C', 'M' and any other type letter is encoded in the writer's character
                // set, then cut to the field length in bytes, not characters, or padded with
                // spaces on the right.
                byte[] b = value == null ? new byte[0] : value.toString().getBytes(_characterSet);
                return DBFUtil.pad(b, length, false);
        }
    }
}
