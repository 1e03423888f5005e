/*
 * Mutable pair of an int location and an int count, set by the constructor and replaceable through
 * setters; neither value is checked.
 */
package com.velveria.pclinklibrary.af;

public class LossPoint
{
	private int location;
	private int count;
	
    public LossPoint(final int location, final int count)
    {
	    this.location = location;
	    this.count = count;
    }
    
    public int getLocation(){
    	return this.location;
    }
    
    public int getCount() {
    	return this.count;
    }
    
    public void setLocation(final int location) {
    	this.location = location;
    }
    
    public void setCount(final int count){
    	this.count = count;
    }
}
