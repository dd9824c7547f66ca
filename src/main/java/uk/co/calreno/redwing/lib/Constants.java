/*
 * Shared values for the app (a log tag, the preferences file name, font asset file names and
 * integer codes) plus static helpers. The helpers load those fonts from an activity's assets,
 * restyle a password field, rotate a bitmap and format the current time. RestClient reads
 * PREFS_NAME to keep its cache timestamps.
 */
package uk.co.calreno.redwing.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Constants {

	public static String TAG_APP = "***redwing***";
	
	public static final String PREFS_NAME = "REDWINGAPP";
	public static final String HELVETICA = "HelveticaNeueLTStd Lt.otf";
	public static final String DROID_SANS = "DroidSans.TTF";
	public static final String LEAGUE_GOTHIC = "LeagueGothic Regular.otf";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final int REQUESTING_CAMERA_PERMISSIONS = 0xc0;

	
    public static final int PROFILE_IMAGE = 200;
    public static final int GALLERY_IMAGE = 201;
    public static final int EVENT_IMAGE = 202;
    public static final int TICKET_IMAGE = 203;    
    public static final int MESSAGE_IMAGE = 204;
	
	public static Typeface getHelveticaFont(Activity activity) {
		return Typeface.createFromAsset(activity.getAssets(), Constants.HELVETICA);
	}
	
	public static Typeface getDroidSansFont(Activity activity) {
		return Typeface.createFromAsset(activity.getAssets(), Constants.DROID_SANS);
	}
	
	public static Typeface getLeagueGothicFont(Activity activity) {
		return Typeface.createFromAsset(activity.getAssets(), Constants.LEAGUE_GOTHIC);
	}
	
	/**
	 * Loads the Helvetica asset again rather than calling getHelveticaFont, then sets the password
	 * transformation so the field still masks what is typed.
	 */
	public static void fixPasswordFieldFont(Activity activity, EditText txt) {
        Typeface helveticaFont = Typeface.createFromAsset(activity.getAssets(), Constants.HELVETICA);
        txt.setTypeface(helveticaFont);
		txt.setTransformationMethod(new PasswordTransformationMethod());
	}
	
	/**
	 * Returns a new bitmap drawn through a rotation matrix with filtering on; for an angle of 90 a
	 * 100x50 source gives a 50x100 result.
	 */
	public static Bitmap rotateBitmap(Bitmap source, float angle)
	{
	    Matrix matrix = new Matrix();
	    matrix.postRotate(angle);
	    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	public static String getCurrentTimeStamp() {

		// A new formatter is built on each call, using the device's default time zone and locale,
		// with HH giving a 24-hour clock.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		String strDate = sdfDate.format(now);
		return strDate;
	}
}
