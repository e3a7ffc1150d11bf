package com.sylelix.dbf;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Calendar;

/**
 * The header of a dBase III file: a 32 byte block (signature, date of last update, record count,
 * header and record lengths, little-endian), the field descriptors, and the 0x0D terminator.
 */
class DBFHeader {

    static final byte SIGNATURE = 0x03;

    byte signature = SIGNATURE;
    byte year;
    byte month;
    byte day;
    int numberOfRecords;
    short headerLength;
    short recordLength;
    DBFField[] fieldArray;

    /**
     * Reads the header up to and including the descriptor terminator.
     */
    void read(DataInput in) throws IOException {
        signature = in.readByte();
        year = in.readByte();
        month = in.readByte();
        day = in.readByte();
        numberOfRecords = Integer.reverseBytes(in.readInt());
        headerLength = Short.reverseBytes(in.readShort());
        recordLength = Short.reverseBytes(in.readShort());
        in.skipBytes(20);
        java.util.List fields = new java.util.ArrayList();
        DBFField field;
        while ((field = DBFField.read(in)) != null)
            fields.add(field);
        fieldArray = (DBFField[]) fields.toArray(new DBFField[fields.size()]);
    }

    /**
     * Writes the header for the fields and record count set here, dated today. The lengths are
     * computed from the fields.
     */
    void write(DataOutput out) throws IOException {
        Calendar now = Calendar.getInstance();
        year = (byte) (now.get(Calendar.YEAR) - 1900);
        month = (byte) (now.get(Calendar.MONTH) + 1);
        day = (byte) now.get(Calendar.DAY_OF_MONTH);
        headerLength = (short) (32 + 32 * fieldArray.length + 1);
        int len = 1;
        for (int i = 0; i < fieldArray.length; i++)
            len += fieldArray[i].getLength();
        recordLength = (short) len;

        out.writeByte(signature);
        out.writeByte(year);
        out.writeByte(month);
        out.writeByte(day);
        out.writeInt(Integer.reverseBytes(numberOfRecords));
        out.writeShort(Short.reverseBytes(headerLength));
        out.writeShort(Short.reverseBytes(recordLength));
        out.write(new byte[20]);
        for (int i = 0; i < fieldArray.length; i++)
            fieldArray[i].write(out);
        out.writeByte(0x0D);
    }
}
