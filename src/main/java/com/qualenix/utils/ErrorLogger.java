/*
 * Static reset and error-logging hooks; both bodies are empty, so calls do nothing.
 */
package com.qualenix.utils;

public class ErrorLogger {
	public static void reset() {
	} 
	
	public static void logError(Exception ex) {
	} 
}
