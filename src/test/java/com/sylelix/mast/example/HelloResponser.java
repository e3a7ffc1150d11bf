package com.sylelix.mast.example;

import com.sylelix.mast.Context;
import com.sylelix.mast.Responser;
import com.sylelix.mast.servlet.StringFilter;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * The example web application's Responser, mapped to the alias "hello" in WEB-INF/schedule.xml:
 * mast?lom_resper=hello&amp;lom_meth=hello&amp;name=World answers "Hello, World". MastServlet builds
 * it from the request parameters (name) and calls the method that lom_meth names.
 */
public class HelloResponser implements Responser {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void hello(Context context) throws IOException {
		context.getResponse().setContentType("text/html; charset=UTF-8");
		PrintWriter out = context.getResponse().getWriter();
		out.print("<html><body>Hello, " + new StringFilter().toHtml(name, false) + "</body></html>");
		out.flush();
	}
}
