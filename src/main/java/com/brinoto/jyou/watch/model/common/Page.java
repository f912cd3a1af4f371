/*
 * Holds paging counts for a query result. The setters store totalPages and totalRows as given,
 * without checking one against the other, and toString prints all four counters in one line.
 */
package com.brinoto.jyou.watch.model.common;

public class Page {

	private int totalPages;
	private int totalRows;
	private int currentPageRows;
	private int currentPageIndex;
	/**
	 * @return totalPages
	 */
	public int getTotalPages() {
		return totalPages;
	}
	/**
	 * @param totalPages
	 *            要设置的 totalPages
	 */
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
	/**
	 * @return totalRows
	 */
	public int getTotalRows() {
		return totalRows;
	}
	/**
	 * @param totalRows
	 *            要设置的 totalRows
	 */
	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}
	@Override
	public String toString() {
		return "Page [totalPages=" + totalPages + ", totalRows=" + totalRows
				+ ", currentPageRows=" + currentPageRows
				+ ", currentPageIndex=" + currentPageIndex + "]";
	}
	
	
}
