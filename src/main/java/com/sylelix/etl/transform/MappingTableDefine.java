package com.sylelix.etl.transform;

/**
 * One row of LS_MAPPING_TABLES: a mapping table's id, remark and the code catalog it maps to.
 */
public class MappingTableDefine {

	private String tableId;
	private String remark;
	private String codeCatalogid;

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCodeCatalogid() {
		return codeCatalogid;
	}

	public void setCodeCatalogid(String codeCatalogid) {
		this.codeCatalogid = codeCatalogid;
	}
}
