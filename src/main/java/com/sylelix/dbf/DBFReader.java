/*
 * Reads a DBF table from a stream. The constructor parses the header through DBFHeader and skips
 * any bytes between the field descriptors and the first record, leaving the stream positioned at
 * record data. Each nextRecord call then reads one whole record from that shared stream, decoding
 * fields in header order by their type byte, so records come back strictly in file order and
 * cannot be revisited. Character fields use the configured character set, GBK unless
 * setCharacterSet is called before the affected records are read.
 */
package com.sylelix.dbf;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;

public class DBFReader {

    private DataInputStream dataInputStream;
    private DBFHeader header;
    private String _characterSet = "GBK";

    public DBFReader(InputStream in) throws DBFException {
        try {
            dataInputStream = new DataInputStream(in);
            header = new DBFHeader();
            header.read(dataInputStream);
            // Subtracts a 32-byte prefix, 32 bytes per field descriptor and one more byte from the
            // declared header length; with 3 fields and headerLength 129 this gives 129 - 128 - 1
            // = 0, so nothing is skipped.
            int dataStartIndex = header.headerLength - (32 + (32 * header.fieldArray.length)) - 1;
            // Only a positive gap is skipped; zero or a negative value leaves the stream where
            // DBFHeader.read stopped.
            if (dataStartIndex > 0)
                dataInputStream.skip(dataStartIndex);
        } catch (IOException e) {
            // Wrapping the IOException means callers only ever handle DBFException from
            // construction.
            throw new DBFException(e);
        }
    }

    public String getCharacterSet() {
        return _characterSet;
    }

    public void setCharacterSet(String characterSet) {
        _characterSet = characterSet;
    }

    public int getRecordCount() {
        // The count comes from the header as declared, not from counting the records actually
        // present in the stream.
        return header.numberOfRecords;
    }

    public DBFField getField(int index) {
        return header.fieldArray[index];
    }

    public int getFieldCount() {
        if (header.fieldArray != null) {
            return header.fieldArray.length;
        }
        // Returns -1 rather than 0 when the header holds no field array at all.
        return -1;
    }

    /**
     * Returns the values in field order: String for C, Date for D, Double for N, Float for F and
     * Boolean for L. It returns null at the 0x1A end marker or at end of stream. A record flagged
     * '*' is skipped and returns an array of all nulls. Memo fields give the text "null" and
     * their bytes are passed over. Unknown types give the text "null" and consume no bytes.
     */
    public Object[] nextRecord() throws DBFException {
        // A fresh array is allocated on every call, so arrays returned earlier are never
        // overwritten by later reads.
        Object recordObjects[] = new Object[header.fieldArray.length];
        boolean isDeleted = false;
        int t_byte;
        try {
            if (isDeleted)
                dataInputStream.skip(header.recordLength - 1);
            // Reads the one-byte flag that starts every record; an end of stream at this point is
            // caught as IOException and wrapped as DBFException, because only the second try block
            // maps EOFException to null.
            t_byte = dataInputStream.readByte();
        } catch (IOException e1) {
            throw new DBFException(e1);
        }

        // 0x1A marks the end of the data
        if (t_byte == 0x1A) {
            return null;
        }

        try {
            // '*' marks a deleted record
            isDeleted = (t_byte == '*');
            if (!isDeleted) {
                for (int i = 0; i < header.fieldArray.length; i++) {
                    switch (header.fieldArray[i].getDataType()) {
                        case 'C':
                            byte[] b_array = new byte[header.fieldArray[i].getLength()];
                            dataInputStream.read(b_array);
                            // The bytes are decoded with the configured character set and are not
                            // trimmed, so padding spaces stay in the returned String.
                            recordObjects[i] = new String(b_array, _characterSet);
                            break;

                        case 'D':
                            // A date occupies eight ASCII digits: four for the year, two for the
                            // month, two for the day, each parsed separately.
                            byte[] t_byte_year = new byte[4];
                            dataInputStream.read(t_byte_year);
                            byte[] t_byte_month = new byte[2];
                            dataInputStream.read(t_byte_month);
                            byte[] t_byte_day = new byte[2];
                            dataInputStream.read(t_byte_day);
                            try {
                                GregorianCalendar calendar = new GregorianCalendar(
                                        Integer.parseInt(new String(t_byte_year)),
                                        Integer.parseInt(new String(t_byte_month)) - 1,
                                        Integer.parseInt(new String(t_byte_day))
                                );
                                recordObjects[i] = calendar.getTime();
                            } catch (NumberFormatException e) {
                                // A blank or non-digit date, such as eight spaces, fails parseInt
                                // and yields null instead of an error.
                                recordObjects[i] = null;
                            }
                            break;

                        case 'N':
                            try {
                                byte[] t_numeric = new byte[header.fieldArray[i].getLength()];
                                dataInputStream.read(t_numeric);
                                // Numbers are padded with leading spaces, so "   12.50" is trimmed
                                // to "12.50" and parsed as 12.5.
                                t_numeric = DBFUtil.trimLeftSpaces(t_numeric);
                                // An all-blank field or one containing '?' yields null; any other
                                // text that does not parse throws DBFException carrying only the
                                // message, not the cause.
                                if (t_numeric.length > 0 && !DBFUtil.contains(t_numeric, (byte) '?')) {
                                    recordObjects[i] = new Double(new String(t_numeric));
                                } else {
                                    recordObjects[i] = null;
                                }
                            } catch (NumberFormatException e) {
                                throw new DBFException("Failed to parse Number: " + e.getMessage());
                            }
                            break;

                        case 'F':
                            try {
                                byte[] t_float = new byte[header.fieldArray[i].getLength()];
                                dataInputStream.read(t_float);
                                t_float = DBFUtil.trimLeftSpaces(t_float);
                                // Same null rule as the N case, but the value is parsed at float
                                // precision.
                                if (t_float.length > 0 && !DBFUtil.contains(t_float, (byte) '?')) {
                                    recordObjects[i] = new Float(new String(t_float));
                                } else {
                                    recordObjects[i] = null;
                                }
                            } catch (NumberFormatException e) {
                                throw new DBFException("Failed to parse Float: " + e.getMessage());
                            }
                            break;

                        case 'L':
                            byte t_logical = dataInputStream.readByte();
                            // Only 'Y', 'T' and 't' count as true; every other byte, including
                            // 'y', 'N' and '?', gives FALSE, so a logical field never yields null.
                            if (t_logical == 'Y' || t_logical == 'T' || t_logical == 't') {
                                recordObjects[i] = Boolean.TRUE;
                            } else {
                                recordObjects[i] = Boolean.FALSE;
                            }
                            break;

                        case 'M':
                            // The field's bytes are read and discarded so the next field starts at
                            // the right offset; no memo content is loaded.
                            byte[] t_memo = new byte[header.fieldArray[i].getLength()];
                            dataInputStream.read(t_memo);
                            recordObjects[i] = new String("null");
                            break;

                        default:
                            recordObjects[i] = new String("null");
                            break;
                    }
                }
                return recordObjects;
            } else {
                // skip the rest of the deleted record
                dataInputStream.skip(header.recordLength - 1);
                // The caller gets an all-null array rather than null here, so a read loop must
                // keep going past it and stop only when null comes back.
                return recordObjects;
            }
        } catch (EOFException e) {
            // An end of stream inside a record returns null, and any values already decoded for
            // that record are dropped.
            return null;
        } catch (IOException e) {
            throw new DBFException(e);
        }
    }

    public String toString() {
        // Prints the header's date parts, the record count and the header length, then each field
        // name on its own line.
        StringBuffer sb = new StringBuffer(header.year + "/" + header.month + "/" + header.day + "\n" +
                "Total records: " + header.numberOfRecords + "\nHEader length: " + header.headerLength);
        for (int i = 0; i < header.fieldArray.length; i++) {
            sb.append(header.fieldArray[i].getName());
            sb.append("\n");
        }
        return sb.toString();
    }


}
