/*
 * Serializable holder for four raw Lists (rows, columns, cells, headers). Each setter keeps the
 * caller's list reference, so later changes to that list show through the getter, and each getter
 * returns null until its setter has run.
 */
package com.brinoto.jyou.watch.model.common;

import java.io.Serializable;
import java.util.List;

public class RecordLists implements Serializable{
	private List rows;
	private List columns;
	private List cells;
	private List headers;
	public List getRows() {
		return rows;
	}
	public void setRows(List rows) {
		this.rows = rows;
	}
	public List getColumns() {
		return columns;
	}
	public void setColumns(List columns) {
		this.columns = columns;
	}
	public List getCells() {
		return cells;
	}
	public void setCells(List cells) {
		this.cells = cells;
	}
	public List getHeaders() {
		return headers;
	}
	public void setHeaders(List headers) {
		this.headers = headers;
	}
	
}
