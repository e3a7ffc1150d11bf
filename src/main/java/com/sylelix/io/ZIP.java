/*
 * Static helpers that write a Resource tree into a ZIP stream with the Apache Ant zip classes and
 * extract a ZIP file into a directory. create wraps the caller's stream and calls the recursive
 * put for directories. That put adds a directory entry, then recurses into subdirectories or
 * streams each file through the stream-level put. unzip makes two passes, creating every directory
 * entry first and then writing every file entry. Each target path is first checked by entryFile to
 * stay inside the destination directory.
 */
package com.sylelix.io;

import com.sylelix.lang.ArrayUtil;

import org.apache.tools.zip.ZipEntry;

/**
 * 表示一个ZIP文件。它可用来创建ZIP文件。
 *
 */
public class ZIP {
    /**
     * 在<code>out</code>中创建以<code>dir</code>为目录的ZIP文件内容输出
     *
     * @param out java.io.OutputStream
     * @param dir Resource
     */
    public static void create(java.io.OutputStream out, Resource dir)
        throws EIOException, java.io.IOException {
        com.sylelix.lang.Assert.notNull(out, "out");
        com.sylelix.lang.Assert.notNull(dir, "dir");
        org.apache.tools.zip.ZipOutputStream zipOut =
            new org.apache.tools.zip.ZipOutputStream(out);
        try {
            // The root has no parent name, so its entries start with the directory's own name.
            put(zipOut, dir, null);
        }
        catch (EIOException ex) {
            throw ex;
        }
        catch (java.io.IOException ioex) {
            throw ioex;
        }
        finally {
            // Closing the zip stream finishes the archive and also closes the caller's out, even
            // when put failed.
            zipOut.close();
        }
    }

    /**
     * 将Resource中的资源放入ZIP文件中去
     *
     * @param zipOut org.apache.tools.zip.ZipOutputStream
     * @param dir Resource
     * @throws java.io.IOException
     * @throws EIOException
     */
    public static void put(org.apache.tools.zip.ZipOutputStream zipOut,
                           Resource dir, java.lang.String parentName) throws EIOException, java.io.IOException {
        com.sylelix.lang.Assert.notNull(zipOut, "zipOut");
        com.sylelix.lang.Assert.notNull(dir, "dir");

        // Example: directory "docs" under parent "site" gives "site/docs", and a directory entry
        // "site/docs/".
        java.lang.String myname = (parentName == null || parentName.length() == 0) ?
            dir.name() :
            parentName + "/" + dir.name();

        zipOut.putNextEntry(new org.apache.tools.zip.ZipEntry(myname + "/"));

        Resource[] children = dir.children();
        int len = children == null ? 0 : children.length;
        for (int i = 0; i < len; i++) {
            java.lang.String name = myname + "/" + children[i].name();
            if (children[i].isDirectory()) {
                // Passes myname as the parent so nested entries extend the path, for example
                // "site/docs/img/".
                put(zipOut, children[i], myname);
            }
            else {
                java.io.InputStream in = children[i].createInputStream();
                try {
                    put(zipOut, in, name);
                }
                catch (java.io.IOException ioex) {
                    throw ioex;
                }
                finally {
                    // The child's input stream is closed even when copying fails.
                    in.close();
                }
            }
        }
    }

    /**
     * 将一个InputStream中的原始信息加入到ZIP文件中去。
     *
     * @param zipOut org.apache.tools.zip.ZipOutputStream
     * @param in java.io.InputStream
     * @param name 该原始信息在ZIP文件中的文件名
     * @throws java.io.IOException
     */
    public static void put(org.apache.tools.zip.ZipOutputStream zipOut,
                           java.io.InputStream in,
                           java.lang.String name)
        throws java.io.IOException {

        com.sylelix.lang.Assert.notNull(zipOut, "zipOut");
        com.sylelix.lang.Assert.notNull(in, "in");
        com.sylelix.lang.Assert.hasLength(name, "name");

        zipOut.putNextEntry(new org.apache.tools.zip.ZipEntry(name));

        byte[] buf = new byte[1024];
        int len = 0;
        // Copies in 1024-byte chunks until read returns 0 or -1.
        while ( (len = in.read(buf)) > 0) {
            zipOut.write(buf, 0, len);
        }
        // Closes this entry so that the next putNextEntry starts a new one.
        zipOut.closeEntry();
    }

    public static void unzip(java.io.File zipFile, java.io.File unzipDir) throws java.io.IOException {
        org.apache.tools.zip.ZipFile zipIn = new org.apache.tools.zip.ZipFile(zipFile);
        java.util.Enumeration entries = zipIn.getEntries();

//create all directories;
        ZipEntry[] zipEntries = new ZipEntry[]{};
        // First pass: directory entries are created at once, and file entries are collected for
        // the second pass.
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry)entries.nextElement();
            if (entry.isDirectory()) {
                java.io.File dir;
                try {
                    dir = entryFile(unzipDir, entry.getName());
                }
                catch (java.io.IOException ex) {
                    // The archive is closed before an entry path outside the target is reported.
                    try {zipIn.close();} catch (Throwable ioex){}
                    throw ex;
                }
                dir.mkdirs();
                continue;
            }
            // The array grows by one element for each file entry.
            zipEntries = (ZipEntry[]) ArrayUtil.addElement(zipEntries, entry, ZipEntry.class);
        }

//unzip all files;
        FileUtil util = new FileUtil();
        int len = zipEntries.length;
        for (int i = 0; i < len; i++) {
            ZipEntry entry = zipEntries[i];
            java.io.InputStream in = null;
            java.io.OutputStream out = null;
            try {
                in = zipIn.getInputStream(entry);
                java.io.File file = entryFile(unzipDir, entry.getName());
                java.io.File parent = file.getParentFile();
                // Parent directories are created here too, because an archive may have file
                // entries without matching directory entries.
                if (parent != null) parent.mkdirs();
                out = new java.io.FileOutputStream(file);
                // Copies the entry's bytes into the target file.
                util.write(in, out, 1000);
            }
            catch (java.io.IOException ex) {
                // On any failure the archive is closed and the error rethrown; the finally block
                // still closes both streams.
                try {zipIn.close();} catch (Throwable ioex){}
                throw ex;
            }
            finally {
                try {if (in != null) in.close();} catch (Throwable th) {}
                try {if (out != null) out.close();} catch (Throwable th) {}
            }
        }
        // Closing errors are ignored once every entry has been written.
        try {zipIn.close();} catch (Throwable th){}
    }

    /**
     * Resolves an entry name under unzipDir and compares canonical paths. With unzipDir /out,
     * "a/b.txt" is accepted, but "../etc/x" becomes /etc/x and throws IOException. Adding the
     * separator to the prefix stops a sibling such as /outside from passing as a match for /out.
     */
    private static java.io.File entryFile(java.io.File unzipDir, java.lang.String name) throws java.io.IOException {
        java.io.File file = FileUtil.toFile(unzipDir.getAbsolutePath(), name);
        java.lang.String base = unzipDir.getCanonicalPath();
        java.lang.String target = file.getCanonicalPath();
        java.lang.String prefix = base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new java.io.IOException("Entry is outside of the target directory: " + name);
        }
        return file;
    }

    /**
     * Unzips the file named by the first argument into the directory named by the second, using
     * built-in paths when arguments are missing, and prints any error.
     */
    public static void main(String[] args) {
        try {
            unzip(new java.io.File(args.length > 0 ? args[0] : "e:\\javatar-2.5.tar.gz"), new java.io.File(args.length > 1 ? args[1] : "e:\\"));
        }
        catch (Throwable th) {
            th.printStackTrace();
        }

    }

}
