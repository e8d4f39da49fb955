package com.ipaulpro.afilechooser;

public class InputChecker {
	// Allgemeine Input Check Routine
	public static boolean isOk(String Input){
		String checker = Input == null ? null : Input.replace(" ", "");
		boolean Ok = true;
		if(checker == null || checker.equals("") || checker.length() <= 0 ){
			Ok = false;
		}
				
		return Ok;
	}
}
