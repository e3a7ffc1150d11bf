/*
 * Turns a ZIP archive into plain text by writing each entry's name, then the text pulled from it,
 * with the delimiter after each piece. extract makes sure a local file exists: if the resource's
 * URL cannot be turned into a file, its bytes are first copied to a temporary file, which is
 * deleted once the archive has been read. For each entry that is not a directory, parseFile reads
 * the first bytes to detect the type and picks an extractor. getResource then appends the rest of
 * the entry to those bytes, so the extractor gets the whole entry in memory. Errors inside one
 * entry are only logged, while errors copying or opening the archive become ExtractException.
 */
package com.sylelix.io.extract;

import com.sylelix.io.ByteArrayResource;
import com.sylelix.io.FileTypeDetector;
import com.sylelix.io.FileUtil;
import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.utils.Sequencer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZIPTextExtractor implements TextExtractor {

    private static Log LOG = LogFactory.getLog(ZIPTextExtractor.class.getName());

    /**
     * The delimiter goes after every entry name and after every block of extracted text.
     */
    private String delimiter = "\r\n";

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String extract(final Resource resource) throws ExtractException {
        File file = null;

        // Set only when this method created the file itself, so the finally block deletes the
        // temporary copy and never the caller's own file.
        boolean temp = false;
        try {
            // Any Throwable here, not just an IOException, sends control to the copy path below.
            file = FileUtil.toFile(resource.url());
        } catch (Throwable fileError) {
            // Not backed by a local file: copy the content into a temporary file
            InputStream in = null;
            try {
                in = resource.createInputStream();

                file = File.createTempFile(new StringBuffer().append(Sequencer.numberSequence()).toString(), ".tmp");
                // If the delete in the finally block below is never reached, the temporary file is
                // still removed when the JVM exits.
                file.deleteOnExit();

                FileOutputStream fileOut = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[10240];
                    int len = 0;
                    // Copying stops as soon as read returns 0 or -1.
                    while ((len = in.read(buf)) > 0) {
                        fileOut.write(buf, 0, len);
                    }
                } finally {
                    // Closed before the archive is opened on the same file, so every copied byte
                    // is on disk.
                    fileOut.close();
                }

                // Reached only after a full copy; if the copy fails, the exception leaves temp
                // false and the file is left to deleteOnExit.
                temp = true;
            } catch (Throwable copyError) {
                // Appending "" turns the resource into a string, and a null resource becomes
                // "null".
                throw new ExtractException(resource + "", copyError);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable closeError) {
                        LOG.warn(closeError);
                    }
                }
            }
        }

        StringBuffer out = new StringBuffer();
        try {
            ZipFile zipIn = new ZipFile(file);
            try {
                Enumeration entries = zipIn.getEntries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();

                    // Written for every entry, directories too, so an entry whose type is not
                    // recognised still adds its name.
                    out.append(entry.getName()).append(getDelimiter());

                    if (!entry.isDirectory()) {
                        // parseFile catches its own errors, so one unreadable entry does not stop
                        // the entries after it.
                        parseFile(zipIn.getInputStream(entry), entry, out);
                    }
                }
            } finally {
                zipIn.close();
            }

            return out.toString();
        } catch (Throwable parseError) {
            // Failures while opening or walking the archive, including those from ZipFile, come
            // out wrapped with the resource as the message.
            throw new ExtractException(resource + "", parseError);
        } finally {
            if (temp) {
                file.delete();
            }
        }
    }

    /**
     * Appends the extracted text of one entry to out, or nothing when detection returns null or a
     * type with no branch below.
     */
    private void parseFile(InputStream zipIn, ZipEntry entry, StringBuffer out) {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            // Read a header chunk to detect the file type
            byte[] buf = new byte[64];

            // A single read may return fewer than 64 bytes. For an empty entry it returns -1,
            // write then throws, and the catch at the end logs the entry and skips it.
            int len = zipIn.read(buf);

            outStream.write(buf, 0, len);

            // Detection sees the entry name and only the header bytes read so far.
            String ftype = FileTypeDetector.detect("unkown", entry.getName(), "", new ByteArrayResource(outStream.toByteArray()));
            if (ftype == null) {
                return;
            }
            if ("html".equals(ftype)) {
                HTMLTextExtractor te = new HTMLTextExtractor();
                out.append(te.extract(getResource(zipIn, outStream))).append(getDelimiter());
            } else if ("xls".equals(ftype)) {
                ExcelTextExtractor te = new ExcelTextExtractor();
                out.append(te.extract(getResource(zipIn, outStream))).append(getDelimiter());
            } else if ("doc".equals(ftype)) {
                WordTextExtractor te = new WordTextExtractor();
                out.append(te.extract(getResource(zipIn, outStream))).append(getDelimiter());
            } else if ("ppt".equals(ftype)) {
                PPTTextExtractor te = new PPTTextExtractor();
                out.append(te.extract(getResource(zipIn, outStream))).append(getDelimiter());
            } else if ("rtf".equals(ftype)) {
                RTFTextExtractor te = new RTFTextExtractor();
                out.append(te.extract(getResource(zipIn, outStream))).append(getDelimiter());
            } else if ("pdf".equals(ftype)) {
                PDFTextExtractor te = new PDFTextExtractor();
                out.append(te.extract(getResource(zipIn, outStream))).append(getDelimiter());
            } else if ("dbf".equals(ftype)) {
                DBFTextExtractor te = new DBFTextExtractor();
                out.append(te.extract(getResource(zipIn, outStream))).append(getDelimiter());
            } else if ("zip".equals(ftype)) {
                // Nested archives are handled by a new instance, which uses the default delimiter
                // and not this one.
                ZIPTextExtractor te = new ZIPTextExtractor();
                out.append(te.extract(getResource(zipIn, outStream))).append(getDelimiter());
            } else if ("txt".equals(ftype) || "csv".equals(ftype) || "log".equals(ftype) || "bat".equals(ftype)
                    || "c".equals(ftype) || "h".equals(ftype) || "cpp".equals(ftype) || "java".equals(ftype)
                    || "xml".equals(ftype)
                    ) {
                FlatTextExtractor te = new FlatTextExtractor();
                out.append(te.extract(getResource(zipIn, outStream))).append(getDelimiter());
            }
        } catch (Throwable t) {
            // Logged as "[" + entry name + "]" followed by the throwable's toString.
            LOG.warn(new StringBuffer("[").append(entry.getName()).append("]").append(t).toString());
        }
    }

    /**
     * outStream already holds the header bytes read by parseFile, so the returned resource is the
     * whole entry with header and rest in order.
     */
    private Resource getResource(InputStream zipIn, ByteArrayOutputStream outStream) throws IOException {
        byte[] buf = new byte[10240];

        int len = 0;
        while ((len = zipIn.read(buf)) > 0) {
            outStream.write(buf, 0, len);
        }

        return new ByteArrayResource(outStream.toByteArray());
    }
}
