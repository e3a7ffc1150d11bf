package com.sylelix.dbf;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One field descriptor of a DBF file: name, type ('C', 'N', 'F', 'D', 'L' or 'M'), length and
 * decimal digits. On disk it takes 32 bytes; the name is up to 10 bytes of GBK text, padded with
 * zero bytes.
 */
public class DBFField {

    static final String NAME_CHARSET = "GBK";

    private String name;
    private byte dataType;
    private int length;
    private int decimalDigits;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getDataType() {
        return dataType;
    }

    public void setDataType(byte dataType) {
        this.dataType = dataType;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    /**
     * Reads one descriptor. Returns null at the 0x0D byte that ends the descriptor list, having
     * consumed only that byte.
     */
    static DBFField read(DataInput in) throws IOException {
        byte first = in.readByte();
        if (first == 0x0D)
            return null;
        byte[] nameBytes = new byte[11];
        nameBytes[0] = first;
        in.readFully(nameBytes, 1, 10);
        int n = 0;
        while (n < nameBytes.length && nameBytes[n] != 0)
            n++;
        DBFField field = new DBFField();
        field.name = new String(nameBytes, 0, n, NAME_CHARSET).trim();
        field.dataType = in.readByte();
        in.skipBytes(4);
        field.length = in.readUnsignedByte();
        field.decimalDigits = in.readUnsignedByte();
        in.skipBytes(14);
        return field;
    }

    void write(DataOutput out) throws IOException {
        byte[] nameBytes = new byte[11];
        byte[] b = name == null ? new byte[0] : name.getBytes(NAME_CHARSET);
        System.arraycopy(b, 0, nameBytes, 0, Math.min(b.length, 10));
        out.write(nameBytes);
        out.writeByte(dataType);
        out.writeInt(0);
        out.writeByte(length);
        out.writeByte(decimalDigits);
        out.write(new byte[14]);
    }
}
