/*
 * Contract for a car-mode task that also receives recognition results: it reports its name, type
 * and icon, and maps each list item to a command string and a field ID.
 */
package com.belviren.client.car;

import com.belviren.client.car.asr.RecoResponder;

public interface TaskController extends RecoResponder{
	public static enum TaskType {TypeVoiceDial, TypeSMS, TypeNav, TypeSafeReader, TypeAnswer}
	
	public String getTaskName();
	public TaskType getType();
	public int getTaskIconResourceID();
	public String getCommandForItem(CarScrollableItem item);
	public String getFieldIDForItem(CarScrollableItem item);
}
