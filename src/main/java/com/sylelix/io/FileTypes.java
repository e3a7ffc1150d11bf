package com.sylelix.io;

/**
 * 文件类型.  
 *
 */
public interface FileTypes {

	/** The HTML */
	public static final String HTML = "html";
	
	/** The XML */
	public static final String XML = "xml";
	
	/** The DOC */
	public static final String DOC = "doc";
	
	/** The RTF */
	public static final String RTF = "rtf";
	
	/** The XLS */
	public static final String XLS = "xls";
	
	/** The PPT */
	public static final String PPT = "ppt";
	
	/** The PDF */
	public static final String PDF = "pdf";
	
	/** The DBF */
	public static final String DBF = "dbf";
	
	/** The TXT */
	public static final String TXT = "txt";
	
	/** The CSV */
	public static final String CSV = "csv";
	
	/** The LOG */
	public static final String LOG = "log";
	
	/** The BAT */
	public static final String BAT = "bat";
	
	/** The C */
	public static final String C = "c";
	
	/** The H */
	public static final String H = "h";
	
	/** The CPP */
	public static final String CPP = "cpp";
	
	/** The JAVA */
	public static final String JAVA = "java";
	
	/** The ZIP */
	public static final String ZIP = "zip";
	
	/** The RAR */
	public static final String RAR = "rar";
}
