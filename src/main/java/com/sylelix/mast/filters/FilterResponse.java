package com.sylelix.mast.filters;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response of HeadBlockFilter: the body goes through a FilterOutputStream, which drops byte-order
 * marks from an HTML body (from its head too for Firefox) once finishResponse closes it.
 */
public class FilterResponse extends HttpServletResponseWrapper {
	private HttpServletResponse _response;
	private boolean _firefox;
	private FilterOutputStream _stream;
	private PrintWriter _writer;

	public FilterResponse(HttpServletResponse response, boolean firefox) {
		super(response);
		_response = response;
		_firefox = firefox;
	}

	public ServletOutputStream getOutputStream() throws IOException {
		if (_writer != null) throw new IllegalStateException("getWriter() has already been called.");
		if (_stream == null) _stream = createOutputStream();
		return _stream;
	}

	public PrintWriter getWriter() throws IOException {
		if (_writer != null) return _writer;
		if (_stream != null) throw new IllegalStateException("getOutputStream() has already been called.");
		_stream = createOutputStream();
		_writer = new PrintWriter(new OutputStreamWriter(_stream, "UTF-8"));
		return _writer;
	}

	public void flushBuffer() throws IOException {
		if (_writer != null) _writer.flush();
		else if (_stream != null) _stream.flush();
	}

	/**
	 * Writes the filtered body out; called once the chain has run.
	 */
	public void finishResponse() throws IOException {
		if (_writer != null) _writer.close();
		else if (_stream != null) _stream.close();
	}

	/**
	 * Only an HTML body (or one whose type is not set yet) is buffered and filtered.
	 */
	private FilterOutputStream createOutputStream() throws IOException {
		String type = _response.getContentType();
		boolean html = type == null || type.toLowerCase().indexOf("html") >= 0;
		return new FilterOutputStream(_response, html, _firefox);
	}
}
