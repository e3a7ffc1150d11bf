/*
 * Holds BLOB contents entirely in an in-memory byte array so the value can be serialized, cloned
 * and read on its own. Positions use the 1-based JDBC convention and are converted to 0-based
 * array indexes. setBytes, and the stream from setBinaryStream, overwrite bytes in place and grow
 * the array into a new copy when writing past the end; add appends. free does nothing.
 */
package com.sylelix.sql;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

public class CachedBlob implements Blob, Serializable, Cloneable {
    /**
     * Never null: the constructors replace a null input with an empty array, so length and copy
     * code need no null check.
     */
    private byte[] _buffer = new byte[0];

    public CachedBlob() {
    }

    public CachedBlob(byte[] bytes) {
        // The caller's array is stored as is, so changes the caller makes to it afterwards show
        // through this blob.
        _buffer = bytes;
        if (_buffer == null) {
            _buffer = new byte[0];
        }
    }

    public CachedBlob(Blob blob) throws SQLException {
        if (blob != null && blob.length() > 0) {
            // A null or empty source leaves the empty buffer; otherwise all bytes are read in a
            // single call.
            _buffer = blob.getBytes(1, (int) blob.length());
        }
    }

    public long length() {
        return _buffer.length;
    }

    /**
     * @param pos    index of buffer,begin from 1.
     * @param length number of bytes to copy
     */
    public byte[] getBytes(long pos, int length) throws SQLException {
        // pos must lie in 1..length(), so any read from an empty blob fails, even one asking for 0
        // bytes.
        if (pos < 1 || pos > length()) {
            throw new SQLException("Parameter posistion is invalid:" + pos);
        }
        // The last byte read, pos + length - 1, must not pass the end. Example: a 10-byte blob
        // with pos 8 allows length 3 (ends at 10) but rejects length 4 (ends at 11).
        if (pos + length - 1 > length()) {
            throw new SQLException("Parameter posistion or length is invalid. position:" + pos
                    + "  length:" + length);
        }
        byte[] buf = new byte[length];
        System.arraycopy(_buffer, (int) (pos - 1), buf, 0, length);
        return buf;
    }

    public InputStream getBinaryStream() {
        return new ByteArrayInputStream(_buffer);
    }

    public long position(byte[] pattern, long start) throws SQLException {
        if (pattern == null || pattern.length == 0) {
            return -1;
        }
        if (start < 1 || start > length()) {
            return -1;
        }
        // Tries every start offset in turn and stops once the pattern would run past the end; for
        // a 5-byte buffer and a 2-byte pattern from start 1, i runs 0 to 3.
        for (int i = (int) start - 1; i + pattern.length <= _buffer.length; i++) {
            if (Arrays.equals(pattern, getBytes(i + 1, pattern.length))) {
                return i + 1;
            }
        }

        return -1;
    }

    public long position(Blob pattern, long start) throws SQLException {
        if (pattern == null) {
            throw new SQLException("Parameter pattern must not be null");
        }
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    private static class OutputStreamImpl extends OutputStream {
        final CachedBlob owner;
        /**
         * 1-based position of the next byte; each written byte is a separate setBytes call, which
         * copies the whole array.
         */
        private long _pos;

        public OutputStreamImpl(CachedBlob blob, long pos) {
            owner = blob;
            _pos = pos;
        }

        public void write(int b) throws IOException {
            try {
                owner.setBytes(_pos, new byte[]{(byte) b});
                _pos++;
            } catch (SQLException e) {
                throw new IOException(e.getMessage());
            }
        }

    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        // pos may equal length() + 1, which appends at the end.
        if (pos < 1 || pos > length() + 1) {
            throw new SQLException("Parameter posistion is invalid:" + pos);
        }
        return new OutputStreamImpl(this, pos);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        if (pos < 1 || pos > length() + 1) {
            throw new SQLException("Parameter posistion is invalid:" + pos);
        }
        // The new size is the larger of the old length and the end of the written range. Example:
        // 4 bytes, pos 3, len 5 gives 7 bytes, with the last two old bytes overwritten.
        byte[] buf = new byte[Math.max(_buffer.length, (int) (pos - 1) + len)];
        System.arraycopy(_buffer, 0, buf, 0, _buffer.length);
        System.arraycopy(bytes, offset, buf, (int) (pos - 1), len);
        this._buffer = buf;
        return len;
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        if (bytes == null) {
            return 0;
        }
        return setBytes(pos, bytes, 0, bytes.length);
    }

    public void truncate(long len) throws SQLException {
        if (len > length()) {
            throw new SQLException("Parameter posistion is invalid:" + len);
        }
        byte[] buf = new byte[(int) len];
        System.arraycopy(_buffer, 0, buf, 0, (int) len);
        _buffer = buf;
    }

    public void free() throws SQLException {
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        return new ByteArrayInputStream(getBytes(pos, (int) length));
    }

    public void add(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // Appending copies both parts into a new array of the combined length.
        byte[] buf = new byte[_buffer.length + bytes.length];
        System.arraycopy(_buffer, 0, buf, 0, _buffer.length);
        System.arraycopy(bytes, 0, buf, _buffer.length, bytes.length);
        _buffer = buf;
    }

    public Object clone() throws CloneNotSupportedException {
        // The clone gets its own copy of the bytes, so writes to either object do not affect the
        // other.
        byte[] buf = new byte[_buffer.length];
        System.arraycopy(_buffer, 0, buf, 0, _buffer.length);
        return new CachedBlob(buf);
    }

}
