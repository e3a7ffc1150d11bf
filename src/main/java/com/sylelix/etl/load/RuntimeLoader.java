/*
 * Delegates structure and description to the wrapped loader. load only remembers the data set and
 * builds a DataSetModel over the wrapped loader's structure and the given names.
 */
package com.sylelix.etl.load;

import com.sylelix.cache.DataModel;
import com.sylelix.etl.DataSet;
import com.sylelix.etl.DataSetModel;
import com.sylelix.etl.DataStruct;
import com.sylelix.etl.Loader;
import com.sylelix.etl.ProgressMonitor;
import com.sylelix.lang.Assert;

/**
 * 运行时装载器
 *    用于生成供测试环节查看和检验运行结果的DataSet对象
 */
public class RuntimeLoader implements Loader {

	private Loader _loader;
	private DataSet _dataSet;
	private DataSetModel _model;

	public RuntimeLoader(Loader loader) {
		Assert.notNull(loader, "loader");
		this._loader = loader;
	}

	/**
	 * Nothing is written through the wrapped loader; before the first load, both getDataSet and
	 * getModel return null.
	 */
	public void load(DataSet dataSet, String[] names, ProgressMonitor monitor) {
		this._dataSet = dataSet;
		this._model = new DataSetModel(outputStruct(), names);
	}

	public DataStruct outputStruct() {
		return _loader.outputStruct();
	}

	public String toDescription() {
		return _loader.toDescription();
	}

	public DataSet getDataSet() {
		return _dataSet;
	}

	public DataModel getModel() {
		return _model;
	}
}
