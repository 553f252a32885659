package com.VELROTIA.bpsim.DataTypes;

/**
 * Device passes itself and true when a password is rejected.
 */
public interface EventHandler {
	 
	/* the source object is passed along so the receiver
 	* can tell where the event came from
 	*/
	
	public void sendEvent(Object source,boolean ev);
 
}
