/*
 * Declares the serializable source from which Scheduler obtains its current Schedule.
 */
package com.sylelix.mast;

import java.io.Serializable;

/**
 * 定位语义规则
 */
public interface ScheduleLocator extends Serializable
{
    Schedule getSchedule() throws MastException;
}
