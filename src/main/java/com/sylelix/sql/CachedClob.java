/*
 * Keeps CLOB text in an in-memory StringBuffer using the 1-based JDBC positions. Unlike
 * CachedBlob, every write inserts text at the position and shifts what follows, rather than
 * overwriting it. setAsciiStream and setCharacterStream return streams that keep their own offset
 * into the owner's buffer, so each write continues where the previous one ended; setString inserts
 * directly. Byte-to-text conversions use the platform default charset.
 */
package com.sylelix.sql;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class CachedClob implements Clob, Serializable, Cloneable {
    /**
     * Never null; the stream classes reach it through their owner field on each write.
     */
    private StringBuffer _buffer = new StringBuffer("");

    public CachedClob() {

    }

    public CachedClob(String str) {
        if (str != null) {
            _buffer.append(str);
        }
    }

    public CachedClob(char[] chars) {
        if (chars != null) {
            _buffer.append(chars);
        }
    }

    public CachedClob(byte[] bytes) {
        if (bytes != null) {
            // The bytes are decoded with the platform default charset.
            _buffer.append(new String(bytes));
        }
    }

    public CachedClob(Clob clob) throws SQLException {
        if (clob != null && clob.length() > 0) {
            _buffer.append(clob.getSubString(1, (int) clob.length()));
        }
    }

    public long length() {
        return _buffer.length();
    }

    /**
     * @param pos    index of buffer,begin from 1.
     * @param length number of characters to return
     */
    public String getSubString(long pos, int length) throws SQLException {
        // Same bounds as CachedBlob.getBytes: pos must lie in 1..length(), and the range must end
        // inside the buffer.
        if (pos < 1 || pos > length()) {
            throw new SQLException("Parameter posistion is invalid:" + pos);
        }
        if (pos + length - 1 > length()) {
            throw new SQLException("Parameter posistion or length is invalid. position:" + pos
                    + "  length:" + length);
        }

        // Converts to a 0-based, end-exclusive range: pos 2 with length 3 gives substring(1, 4).
        return _buffer.substring((int) (pos - 1), (int) (pos - 1) + length);
    }

    public Reader getCharacterStream() throws SQLException {
        return new CharArrayReader(_buffer.toString().toCharArray());
    }

    public InputStream getAsciiStream() {
        // Encodes with the platform default charset, so the byte count can differ from length().
        return new ByteArrayInputStream(_buffer.toString().getBytes());
    }

    public long position(String searchstr, long start) throws SQLException {
        // Searches from the 0-based index and returns a 1-based result. Example: "abcabc", search
        // "c", start 4 searches from index 3, finds index 5 and returns 6. A start below 1 gives a
        // negative index, which indexOf treats as 0.
        long index = _buffer.toString().indexOf(searchstr, (int) (start - 1));
        return index < 0 ? -1 : index + 1;
    }

    public long position(Clob searchstr, long start) throws SQLException {
        if (searchstr == null) {
            throw new SQLException("Parameter searchstr must not be null");
        }
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    private static class OutputStreamImpl extends OutputStream {

        final CachedClob owner;
        /**
         * 0-based insertion point, advanced after each byte so the written characters stay in
         * order.
         */
        private int _offset;

        /**
         * @param clob   the Clob written to
         * @param offset the offset in the Clob storage
         */
        private OutputStreamImpl(CachedClob clob, int offset) {
            this.owner = clob;
            this._offset = offset;
        }


        public void write(int b) throws IOException {
            // Each byte becomes one char by a plain cast, with no charset decoding, and is
            // inserted in front of the text already at that offset.
            owner._buffer.insert(_offset, (char) b);
            _offset++;
        }

    }

    /**
     * Writer that inserts characters; close and flush do nothing because every write changes the
     * buffer at once.
     */
    private static class WriterImpl extends Writer {
        final CachedClob owner;
        private int _offset;

        public WriterImpl(CachedClob clob, int offset) {
            this.owner = clob;
            this._offset = offset;
        }

        public void close() throws IOException {
        }

        public void flush() throws IOException {
        }

        public void write(char[] cbuf, int off, int len) throws IOException {
            owner._buffer.insert(_offset, cbuf, off, len);
            _offset += len;
        }

    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        if (pos < 1 || pos > length() + 1) {
            throw new SQLException("Parameter posistion is invalid:" + pos);
        }
        // Turns the 1-based pos into a 0-based offset; length() + 1 is allowed so that writing
        // appends at the end.
        return new OutputStreamImpl(this, (int) (pos - 1));
    }

    public Writer setCharacterStream(long pos) throws SQLException {
        if (pos < 1 || pos > length() + 1) {
            throw new SQLException("Parameter posistion is invalid:" + pos);
        }
        return new WriterImpl(this, (int) (pos - 1));
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        if (pos < 1 || pos > length() + 1) {
            throw new SQLException("Parameter posistion is invalid:" + pos);
        }
        if (str == null) {
            return 0;
        }
        // Inserts len characters of str taken from offset. Example: buffer "ad", pos 2, str
        // "xbcx", offset 1, len 2 gives "abcd".
        _buffer.insert((int) (pos - 1), str.substring(offset, offset + len));
        return len;
    }

    public int setString(long pos, String str) throws SQLException {

        if (pos < 1 || pos > length() + 1) {
            throw new SQLException("Parameter posistion is invalid:" + pos);
        }
        if (str == null) {
            return 0;
        }
        _buffer.insert((int) (pos - 1), str);
        // Returns the whole string's length, since all of str is inserted.
        return str.length();
    }

    public void truncate(long len) throws SQLException {
        if (len > length()) {
            throw new SQLException("Parameter posistion is invalid:" + len);
        }
        // Keeps the first len characters in a new buffer.
        _buffer = new StringBuffer(_buffer.toString().substring(0, (int) len));
    }

    public void free() throws SQLException {
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return new CharArrayReader(getSubString(pos, (int) length).toCharArray());
    }

    public void add(String str) {
        if (str != null) {
            _buffer.append(str);
        }
    }

    public void add(char[] chars) {
        if (chars != null) {
            _buffer.append(chars);
        }
    }

    public void add(byte[] bytes) {
        if (bytes != null) {
            _buffer.append(new String(bytes));
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The clone is built from the current text, so it has its own buffer.
        return new CachedClob(_buffer.toString());
    }

}
