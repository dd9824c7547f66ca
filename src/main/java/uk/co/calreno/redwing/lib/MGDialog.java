package uk.co.calreno.redwing.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog showing one layout. Subclasses wire up the layout's views in initView.
 */
public abstract class MGDialog {

	private Dialog dialog;

	/**
	 * @param showTitle - whether the dialog keeps its title area
	 */
	public MGDialog(Context context, int layoutResId, boolean showTitle) {
		dialog = new Dialog(context);
		if (!showTitle) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View v = LayoutInflater.from(context).inflate(layoutResId, null);
		dialog.setContentView(v);
		initView(dialog, v);
	}

	protected abstract void initView(Dialog d, View v);

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void show() {
		dialog.show();
	}

}
