/*
 * Mutable record of a double value plus int interval, index and location, with a setter for each
 * and no validation or derived fields.
 */
package com.velveria.pclinklibrary.af;

public class RRInterval {

	private double value;
	private int interval;
	private int index;
	private int location;
	
	/**
	 * Leaves every field at zero for callers that fill it through the setters.
	 */
	public RRInterval() {}
	
	/**
	 * Field-by-field copy, so later setters on either object do not affect the other; a null
	 * source throws NullPointerException.
	 */
	public RRInterval(final RRInterval source) {
		this.value = source.value;
		this.interval = source.interval;
		this.index = source.index;
		this.location = source.location;
	}
	
	public RRInterval(final double value, 
			final int interval, 
			final int index,
			final int location) {
		this.value = value;
		this.interval = interval;
		this.index = index;
		this.location = location;
	}
	
	public double getValue() {
		return value;
	}
	
	public int getInterval() {
		return interval;
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getLocation() {
		return location;
	}
	
	public void  setValue(final double value) {
		this.value = value;
	}
	
	public void setInterval(final int interval) {
		this.interval = interval;
	}
	
	public void setIndex(final int index) {
    	this.index = index;
    }
	
	public void setLocation(final int location) {
    	this.location = location;
    }

}
