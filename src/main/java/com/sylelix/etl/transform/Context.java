/*
 * Gives a converter access to the current run: the extractor, loader, transformer, progress
 * monitor, input and output data sets, a record position and named attributes.
 */
package com.sylelix.etl.transform;

import com.sylelix.etl.DataSet;
import com.sylelix.etl.Extractor;
import com.sylelix.etl.Loader;
import com.sylelix.etl.ProgressMonitor;
import com.sylelix.etl.Transformer;

import java.io.Serializable;

/**
 * ETL上下文接口
 */
public interface Context extends Serializable {

	Extractor getExtractor();

	Loader getLoader();

	Transformer getTransformer();

	ProgressMonitor getMonitor();

	/**
	 * DefaultConverter reads this as a zero-based record index.
	 */
	int getPosition();

	DataSet getInput();

	DataSet getOutput();

	void setAttribute(String name, Object value);

	void removeAttribute(String name);

	Object getAttribute(String name);
}
