/*
 * Writer that prints its text to an Eclipse console named "Orcus", reusing an existing
 * MessageConsole of that name or creating and registering a new one. Each instance opens its own
 * message stream during construction. write copies the requested character range into a String and
 * prints it. flush and close do nothing, and setColor changes the colour of this instance's later
 * output.
 */
package com.sylelix.facet.swt;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class ConsoleWriter extends Writer {

	/**
	 * constructor
	 */
	public ConsoleWriter() {
		init();
	}

	/**
	 * constructor
	 */
	public ConsoleWriter(Object lock) {
		super(lock);
		init();
	}

	private void init() {
		IConsole[] cons = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
		for (int i = 0; i < cons.length; i++) {
			// Both the name and the type must match; a console of that name that is not a
			// MessageConsole is skipped and a new one is created.
			if ("Orcus".equals(cons[i].getName()) && cons[i] instanceof MessageConsole) {
				_stream = ((MessageConsole) cons[i]).newMessageStream();
				return;
			}
		}
		MessageConsole mc = new MessageConsole("Orcus", ImageDescriptor.createFromURL(ConsoleWriter.class.getResource("/org/apexe/images/apexe16.gif")));
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { mc });
		_stream = mc.newMessageStream();
	}

	/**
	 * @see java.io.Writer#close()
	 */
	public void close() throws IOException {
	}

	/**
	 * @see java.io.Writer#flush()
	 */
	public void flush() throws IOException {
	}

	/**
	 * @see java.io.Writer#write(char[], int, int)
	 */
	public void write(char[] cbuf, int off, int len) throws IOException {
		char[] buffer = new char[len];
		// Only len characters starting at off are printed; an out-of-range offset or length throws
		// from arraycopy.
		System.arraycopy(cbuf, off, buffer, 0, len);
		_stream.print(new String(buffer));
	}

	public void setColor(Color color) {
		_stream.setColor(color);
	}

	/**
	 * Assigned in init before any write can reach it.
	 */
	private MessageConsoleStream _stream;
}
