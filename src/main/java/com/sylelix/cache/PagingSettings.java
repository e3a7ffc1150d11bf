/*
 * Holds a paging flag and a page size apart from any records, so they can be read from one
 * Pageable with from and applied to another with to.
 */
package com.sylelix.cache;

import java.io.Serializable;

public class PagingSettings implements Serializable{

	private boolean paging = true;
	
	private int recordsPerPage = 10;
	
	public boolean isPaging() {
		return paging;
	}
	
	public void setPaging(final boolean paging) {
		this.paging = paging;
	}

	public int getRecordsPerPage() {
		return recordsPerPage;
	}

	public void setRecordsPerPage(final int recordsPerPage) {
		this.recordsPerPage = recordsPerPage;
	}
	
	public void from(final Pageable pageable) {
		if (pageable == null)
			return;
		setPaging(pageable.isPaging());
		setRecordsPerPage(pageable.getRecordsPerPage());
	}
	
	public void to(final Pageable pageable) {
		if (pageable == null)
			return;
		// Paging is set before page size; with paging off, a GenericPageable's setRecordsPerPage
		// sees page 0 and leaves the page index alone, and it ignores a size of zero or less.
		pageable.setPaging(isPaging());
		pageable.setRecordsPerPage(getRecordsPerPage());
	}
}
