/*
 * Mutable record of a point at an int location, with an int value and an isPeak flag. All three
 * are set in the constructor and can be changed through setters.
 */
package com.velveria.pclinklibrary.af;

public class RRPoint
{
	private int location;
	private int value;
	private boolean isPeak;
	
    public RRPoint(final int location, final int value, final boolean isPeak)
    {
	    this.location = location;
	    this.value = value;
	    this.isPeak = isPeak;
    }
    public int getLocation()
    {
    	return location;
    }
    
    public int getValue()
    {
    	return value;
    }
    
    public boolean getIsPeak()
    {
    	return isPeak;
    }
    
    public void setLocation(final int location)
    {
    	this.location = location;
    }
    
    public void setValue(final int value)
    {
    	this.value = value;
    }

    public void setIsPeak(final boolean isPeak)
    {
    	this.isPeak = isPeak;
    }
}
