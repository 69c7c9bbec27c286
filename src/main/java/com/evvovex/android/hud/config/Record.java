/*
 * Keeps drive statistics as text in static fields, each with a static getter and setter, so every
 * caller in the process shares one set of values. The fields come in pairs, a total over all
 * drives and the value for the last drive, covering distance, time, average speed, maximum speed
 * and stop time, plus a new speed record. Nothing here loads, saves or computes them, and each
 * stays null until its setter runs.
 */
package com.evvovex.android.hud.config;

public class Record {
	
	/**
	 * Values are held as strings, so no arithmetic or comparison happens in this class.
	 */
	private static String newSpeedRecord;
	
	public static String getNewSpeedRecord() {
		return newSpeedRecord;
	}
	
	public static void setNewSpeedRecord(String newSpeedRecord) {
		Record.newSpeedRecord = newSpeedRecord;
	}

	/**
	 * Total-over-all-drives value; its last-drive counterpart is lastDriveDistance.
	 */
	private static String totalDriveDistance;
	
	public static String getTotalDriveDistance() {
		return totalDriveDistance;
	}
	
	public static void setTotalDriveDistance(String totalDriveDistance) {
		Record.totalDriveDistance = totalDriveDistance;
	}

	private static String totalDriveTime;
	
	public static String getTotalDriveTime() {
		return totalDriveTime;
	}
	
	public static void setTotalDriveTime(String totalDriveTime) {
		Record.totalDriveTime = totalDriveTime;
	}

	private static String lastDriveDistance;
	
	public static String getLastDriveDistance() {
		return lastDriveDistance;
	}
	
	public static void setLastDriveDistance(String lastDriveDistance) {
		Record.lastDriveDistance = lastDriveDistance;
	}

	private static String lastDriveTime;
	
	public static String getLastDriveTime() {
		return lastDriveTime;
	}
	
	public static void setLastDriveTime(String lastDriveTime) {
		Record.lastDriveTime = lastDriveTime;
	}

	private static String totalAverageSpeed;
	
	public static String getTotalAverageSpeed() {
		return totalAverageSpeed;
	}
	
	public static void setTotalAverageSpeed(String totalAverageSpeed) {
		Record.totalAverageSpeed = totalAverageSpeed;
	}
	
	private static String lastAverageSpeed;
	
	public static String getLastAverageSpeed() {
		return lastAverageSpeed;
	}
	
	public static void setLastAverageSpeed(String lastAverageSpeed) {
		Record.lastAverageSpeed = lastAverageSpeed;
	}

	/**
	 * Setting a value replaces it outright; no comparison with the previous maximum is made here.
	 */
	private static String totalMaxSpeed;
	
	public static String getTotalMaxSpeed() {
		return totalMaxSpeed;
	}
	
	public static void setTotalMaxSpeed(String totalMaxSpeed) {
		Record.totalMaxSpeed = totalMaxSpeed;
	}
	
	private static String lastMaxSpeed;
	
	public static String getLastMaxSpeed() {
		return lastMaxSpeed;
	}
	
	public static void setLastMaxSpeed(String lastMaxSpeed) {
		Record.lastMaxSpeed = lastMaxSpeed;
	}

	private static String totalStopTime;
	
	public static String getTotalStopTime() {
		return totalStopTime;
	}
	
	public static void setTotalStopTime(String totalStopTime) {
		Record.totalStopTime = totalStopTime;
	}
	
	private static String lastStopTime;
	
	public static String getLastStopTime() {
		return lastStopTime;
	}
	
	/**
	 * Overwrites the previous last stop time; the matching total is not adjusted.
	 */
	public static void setLastStopTime(String lastStopTime) {
		Record.lastStopTime = lastStopTime;
	}
	
}
