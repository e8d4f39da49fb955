/*
 * Checks text input and shows modal alert dialogs: isOk rejects null or space-only strings, and
 * showDialogWithText builds a dialog with OK or Ja/Nein buttons whose handlers do nothing beyond
 * the default dismiss.
 */
package com.gw.gwmobil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class InputChecker {
	// Allgemeine Input Check Routine
	public static boolean isOk(String Input){
		// Only space characters are removed, so "  " fails the check while a tab or newline still
		// passes.
		String checker = Input == null ? null : Input.replace(" ", "");
		boolean Ok = true;
		if(checker == null || checker.equals("") || checker.length() <= 0 ){
			Ok = false;
		}
				
		return Ok;
	}

	// Meldung mit OK, oder mit Ja/Nein wenn yesno gesetzt ist
	public static void showDialogWithText(String element, boolean yesno, Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so back or an outside touch won't close it; only a button does.
		builder.setMessage(element).setCancelable(false);
		if(!yesno) {
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		} else {
			builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			})
			.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		}
		AlertDialog alert = builder.create();
		alert.show();
	}
}
