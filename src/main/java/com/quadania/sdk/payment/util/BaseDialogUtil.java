/*
 * Shows modal alert dialogs and a loading progress dialog for the payment screens. Every method is
 * static, and the single private instance holds no state. The alert methods forward button presses
 * to the caller's listener, and a dialog from showProgress is later passed to dissDialogGamm to
 * close it.
 */
package com.quadania.sdk.payment.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quadania.sdk.payment.R;

public class BaseDialogUtil {
	private static BaseDialogUtil mBaseDialog = new BaseDialogUtil();

	private BaseDialogUtil() {
		
	}

	public static BaseDialogUtil getInstance() {
		return mBaseDialog;
	}

	public static interface OnClickListener{
		public void positive(DialogInterface dialog, int which);
	}
	/**
	 * A DialogOnClickListener also matches the one-button overload, but Java picks the more
	 * specific two-button alertDialog for it.
	 */
	public static interface DialogOnClickListener extends OnClickListener {
		public void negative(DialogInterface dialog, int which);
	}
	

	public static void alertDialog(Context context, String title, String msg, final DialogOnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// With setCancelable(false), Back and outside touches do not close the dialog, so only a
		// button press ends it and the listener always gets a call.
		builder.setTitle(title).setCancelable(false).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.positive(dialog, which);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.negative(dialog, which);
			}
		});
		builder.show();
	}
	/**
	 * Has only a positive button, so positive is the only callback the listener receives.
	 */
	public static void alertDialog(Context context, String title, String msg, final OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setCancelable(false).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.positive(dialog, which);
			}
		});
		builder.show();
	}

	public static ProgressDialog showProgress(Activity context){
		// The message comes from a string resource and the title is empty. The arguments false and
		// true mean not indeterminate and cancelable, so Back can close it.
		ProgressDialog mProgressDialog  =ProgressDialog.show(context, "", context.getString(R.string.gsdk_gamm_load_data), false, true);
		mProgressDialog.show();
		return mProgressDialog;
	}
	
	public static void dissDialogGamm(ProgressDialog mProgressDialog) {
		// The null and isShowing checks make repeat or early calls harmless. The log line below
		// runs either way.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		LogUtil.e("+++++dissDialogGamm++++", "dissDialogGamm");
	}
}
