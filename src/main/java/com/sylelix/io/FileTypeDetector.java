/*
 * Guesses a document type and returns one of the FileTypes constants, or null. It reads up to 64
 * leading bytes of the resource and matches fixed signatures first. It then tests the content type
 * and the URL or file-name suffixes, type by type, in a fixed order where the first match wins.
 */
package com.sylelix.io;

import com.sylelix.lang.StringUtil;

import java.io.InputStream;

public class FileTypeDetector {

	public static String detect(String contentType, String fileName, String url, Resource r) {
		// Stays all zeros when there is no resource or reading fails, and a single read may fill
		// only part of it; zeros match no signature, so detection then rests on the other
		// arguments.
		byte[] header = new byte[64];
		if(r != null) {
			InputStream in = null;
			try {
				in = r.createInputStream();
				in.read(header);
			}
			catch(Throwable t) {
			}
			finally {
				if(in != null) {
					try {in.close();} catch(Throwable t) {}
				}
			}
		}
		
		if(header[0] == '{' && header[1] == '\\' && header[2] == 'r'
				&& header[3] == 't' && header[4] == 'f'
				&& header[5] == '1' && header[6] == '\\') {
			return FileTypes.RTF;
		}
		if(header[0] == '%' && header[1] == 'P'
				&& header[2] == 'D' && header[3] == 'F' && header[4] == '-') {
			return FileTypes.PDF;
		}
		if(header[0] == 'P' && header[1] == 'K' && header[2] == 3
			&& header[3] == 4 && header[4] == 20) {
			return FileTypes.ZIP;
		}
		if(header[0] == 'R' && header[1] == 'a'
			&& header[2] == 'r' && header[3] == '!'
			&& header[4] == 26 && header[5] == 7) {
			return FileTypes.RAR;
		}
		// OLE compound document: the extension tells the Office format
		if(header[0] == (byte)208 && header[1] == (byte)207
				&& header[2] == 17 && header[3] == (byte)224) {
			// With this header but none of the three suffixes, the content-type and suffix checks
			// below still run.
			if(StringUtil.endsWithIgnoreCase(url, ".xls")
					|| StringUtil.endsWithIgnoreCase(fileName, ".xls")) {
				return FileTypes.XLS;
			}
			if(StringUtil.endsWithIgnoreCase(url, ".doc")
					|| StringUtil.endsWithIgnoreCase(fileName, ".doc")) {
				return FileTypes.DOC;
			}
			if(StringUtil.endsWithIgnoreCase(url, ".ppt")
					|| StringUtil.endsWithIgnoreCase(fileName, ".ppt")) {
				return FileTypes.PPT;
			}
		}
		// Each type's content type, trimmed, lower-cased and matched as a substring, is tested
		// before its suffixes. The order across types settles conflicts: text/plain with name
		// a.xml gives XML, since XML is checked before TXT.
		if(contentType != null && contentType.trim().toLowerCase().indexOf("application/xml") >= 0) {
			return FileTypes.XML;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".xml")
					|| StringUtil.endsWithIgnoreCase(fileName, ".xml")) {
			return FileTypes.XML;
		}
		if(contentType != null && contentType.trim().toLowerCase().indexOf("application/msexcel") >= 0) {
			return FileTypes.XLS;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".xls")
					|| StringUtil.endsWithIgnoreCase(fileName, ".xls")) {
			return FileTypes.XLS;
		}
		if(contentType != null && contentType.trim().toLowerCase().indexOf("application/msword") >= 0) {
			return FileTypes.DOC;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".doc")
					|| StringUtil.endsWithIgnoreCase(fileName, ".doc")) {
			return FileTypes.DOC;
		}
		if(contentType != null && contentType.trim().toLowerCase().indexOf("application/rtf") >= 0) {
			return FileTypes.RTF;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".rtf")
					|| StringUtil.endsWithIgnoreCase(fileName, ".rtf")) {
			return FileTypes.RTF;
		}
		if(contentType != null && contentType.trim().toLowerCase().indexOf("application/powerpoint") >= 0) {
			return FileTypes.PPT;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".ppt")
					|| StringUtil.endsWithIgnoreCase(fileName, ".ppt")) {
			return FileTypes.PPT;
		}
		if(contentType != null && contentType.trim().toLowerCase().indexOf("application/pdf") >= 0) {
			return FileTypes.PDF;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".pdf")
					|| StringUtil.endsWithIgnoreCase(fileName, ".pdf")) {
			return FileTypes.PDF;
		}
		if(contentType != null && contentType.trim().toLowerCase().indexOf("application/x-dbf") >= 0) {
			return FileTypes.DBF;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".dbf")
					|| StringUtil.endsWithIgnoreCase(fileName, ".dbf")) {
			return FileTypes.DBF;
		}
		if(contentType != null && contentType.trim().toLowerCase().indexOf("text/plain") >= 0) {
			return FileTypes.TXT;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".txt")
					|| StringUtil.endsWithIgnoreCase(fileName, ".txt")) {
			return FileTypes.TXT;
		}
		// CSV, LOG and the source-code types are decided by suffix alone; a name a.cpp ends
		// neither with .c nor .h, so it reaches the CPP check.
		if(StringUtil.endsWithIgnoreCase(url, ".csv")
					|| StringUtil.endsWithIgnoreCase(fileName, ".csv")) {
			return FileTypes.CSV;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".log")
					|| StringUtil.endsWithIgnoreCase(fileName, ".log")) {
			return FileTypes.LOG;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".bat")
					|| StringUtil.endsWithIgnoreCase(fileName, ".bat")) {
			return FileTypes.BAT;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".c")
					|| StringUtil.endsWithIgnoreCase(fileName, ".c")) {
			return FileTypes.C;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".h")
					|| StringUtil.endsWithIgnoreCase(fileName, ".h")) {
			return FileTypes.H;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".cpp")
					|| StringUtil.endsWithIgnoreCase(fileName, ".cpp")) {
			return FileTypes.CPP;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".java")
					|| StringUtil.endsWithIgnoreCase(fileName, ".java")) {
			return FileTypes.JAVA;
		}
		if(contentType != null && contentType.trim().toLowerCase().indexOf("application/zip") >= 0) {
			return FileTypes.ZIP;
		}
		// A .jar name is reported as ZIP.
		if(StringUtil.endsWithIgnoreCase(url, ".zip")
					|| StringUtil.endsWithIgnoreCase(fileName, ".zip")
					|| StringUtil.endsWithIgnoreCase(url, ".jar")
					|| StringUtil.endsWithIgnoreCase(fileName, ".jar")) {
			return FileTypes.ZIP;
		}
		if(contentType != null && contentType.trim().toLowerCase().indexOf("application/rar") >= 0) {
			return FileTypes.RAR;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".rar")
					|| StringUtil.endsWithIgnoreCase(fileName, ".rar")) {
			return FileTypes.RAR;
		}
		// without a content type, fall back to HTML
		if(contentType == null || contentType.trim().toLowerCase().indexOf("text/html") >= 0) {
			return FileTypes.HTML;
		}
		if(StringUtil.endsWithIgnoreCase(url, ".html")
					|| StringUtil.endsWithIgnoreCase(fileName, ".html")
					|| StringUtil.endsWithIgnoreCase(url, ".shtml")
					|| StringUtil.endsWithIgnoreCase(fileName, ".shtml")
					|| StringUtil.endsWithIgnoreCase(url, ".htm")
					|| StringUtil.endsWithIgnoreCase(fileName, ".htm")
					|| StringUtil.endsWithIgnoreCase(url, ".jsp")
					|| StringUtil.endsWithIgnoreCase(fileName, ".jsp")
					|| StringUtil.endsWithIgnoreCase(url, ".asp")
					|| StringUtil.endsWithIgnoreCase(fileName, ".asp")
					|| StringUtil.endsWithIgnoreCase(url, ".php")
					|| StringUtil.endsWithIgnoreCase(fileName, ".php")) {
			return FileTypes.HTML;
		}
		// Reached only with a non-null content type that matched nothing and no known suffix.
		return null;
	}
}
