/*
 * An AlertDialog.Builder that adds nothing; its constructor only passes the context on.
 */
package com.gw.gwmobil;

import android.app.AlertDialog;
import android.content.Context;

/**
 * AlertDialog.Builder der App (gwWells.reInitialize).
 */
public class gwCustomAlertDialogBuilder extends AlertDialog.Builder {

	public gwCustomAlertDialogBuilder(Context context) {
		super(context);
	}
}
