/*
 * A serializable label/value string pair with an int weight that defaults to 0. It has no JSON
 * constructor, so it is filled only through its setters.
 */
package com.garnevex.wallet.model;

import java.io.Serializable;

public class LabelValue extends BaseModel implements Serializable {

	private String label;
	private String value;
	private int weight;
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public int getWeight() {
		return weight;
	}
	
	public void setWeight(int weight) {
		this.weight = weight;
	}
}
