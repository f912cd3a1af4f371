/*
 * Serializable pair of an int array and a raw List for a chart. The setters keep the caller's
 * references, and nothing ties the array length to the list size.
 */
package com.brinoto.jyou.watch.model.common;

import java.io.Serializable;
import java.util.List;

public class ChartData implements Serializable{
	private int[] values;
	private List items;
	public void setItems(List items) {
		this.items = items;
	}
	public void setValues(int[] values) {
		this.values = values;
	}
	public int[] getValues() {
		return values;
	}
	public List getItems() {
		return items;
	}

	
}
