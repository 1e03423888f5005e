/*
 * Mutable record of one wave sample, holding a sequence number, an int value and an int isExtreme
 * flag. All three are set in the constructor and can be replaced through setters, with no checks
 * on any value.
 */
package com.velveria.pclinklibrary.af;

public class BPWave{
	private int sn;
	private int value;
	private int isExtreme;
	
	public BPWave(final int sn, final int value, final int isExtreme)	{
		this.sn = sn;
		this.value = value;
		this.isExtreme = isExtreme;
	}
	
	public int getSN(){
		return this.sn;
	}
	
	public int getValue() {
		return this.value;
	}
	
	public int getIsExtreme() {
		return this.isExtreme;
	}
	
	public void setSN(final int sn){
		this.sn = sn;
	}
	
	public void setValue(final int value)
	{
		this.value = value;
	}
	
	public void setIsExtreme(final int isExtreme)
	{
		this.isExtreme = isExtreme;
	}
}
