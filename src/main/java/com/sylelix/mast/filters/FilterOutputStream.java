package com.sylelix.mast.filters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出流，过滤<code>BOM</code>标记.
 */
public class FilterOutputStream extends ServletOutputStream {
	private HttpServletResponse _response = null;
	private ServletOutputStream _output = null;
	private OutputStream _bufferedOutput = null;
	
	private boolean _closed = false;
	
	private boolean _html = false;
	
	private boolean _firefox = false;

	/**
	 * 建立过滤流.
	 * 
	 * @param response response servlet响应
	 * @param html 是否需要过滤html
	 * @param firefox 是否是firefox
	 * @throws IOException IO异常
	 */
	public FilterOutputStream(HttpServletResponse response, boolean html, boolean firefox) throws IOException {
		_response = response;
		_bufferedOutput = new ByteArrayOutputStream();
		_closed = false;
		_html = html;
		_firefox = firefox;
		_response.setCharacterEncoding("UTF-8");
		_output = _response.getOutputStream();
	}

	/**
	 * 关闭流.
	 * 
	 * @see java.io.OutputStream#close()
	 */
	public void close() throws IOException {
		if ( _closed ) {
			throw new IOException();
		}
		if(! _html){
		    _output.close();
		    return;
		}
		ByteArrayOutputStream baos = (ByteArrayOutputStream)_bufferedOutput;
		byte[] bytes = baos.toByteArray();
		
		int len = bytes.length;
		int start = _firefox ? -1 : 0;
		
		int count = 0;
		for(int i=0; i<len; i++){
			if(i>start && (i+2)<len && bytes[i]==(byte) 0xEF && bytes[i+1]==(byte) 0xBB && bytes[i+2]==(byte) 0xBF){
				//第2个字节和第3个字节忽略
				i += 2;			//跳过2个字节
			}else{
				bytes[count++] = bytes[i];
			}
		}
		
		_response.setContentLength(count); 

		_output.write(bytes, 0, count);
		_output.flush();
		_output.close();
		_closed = true;
		super.close();
	}
	
	/**
	 * 刷新缓冲.
	 * 
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() throws IOException {
		if ( _closed ) {
			throw new IOException();
		}
		if(_html){
			_bufferedOutput.flush();
		}else{
			_output.flush();
		}
	}
	
	/**
	 * 写入一个字符.
	 * 
	 * @param c c字符
	 * @exception IOException IO异常
	 */
	public void write(int c) throws java.io.IOException {
		byte[] bytes = new byte[1];
		bytes[0] = (byte) c;
		write(bytes);
	}
	
	/**
	 * 写入字符序列.
	 * 
	 * @param bytes bytes序列
	 * @exception IOException IO异常
	 */
	public void write(byte[] bytes) throws java.io.IOException {
		write(bytes, 0, bytes.length);
	}

	/**
	 * 写入字符序列.
	 * 
	 * @param bytes bytes序列
	 * @param off 偏移量
	 * @param len 长度
	 * @exception IOException IO异常
	 */
	public void write(byte[] bytes, int off, int len) throws java.io.IOException {
		if ( _closed ) {
			throw new IOException();
		}
		if(_html){
			_bufferedOutput.write(bytes, off, len);
		}else{
			_output.write(bytes, off, len);
		}
	}
	
	/**
	 * Writes never block: the HTML body is buffered, anything else goes to the container's stream.
	 */
	public boolean isReady() {
		return _html ? true : _output.isReady();
	}

	public void setWriteListener(javax.servlet.WriteListener listener) {
		_output.setWriteListener(listener);
	}

}
