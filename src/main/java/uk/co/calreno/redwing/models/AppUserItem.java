package uk.co.calreno.redwing.models;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUserItem {

	/**
	 * Common class for holding information about the logged in app user
	 */
	
    public static final String CUSTOMER = "customer";
    private static String name;
    private static String accountType;
    private static String api_key;
    private static int user_id;
    public static final String DRIVER = "driver";

    
    /**
     * Stores the logged in user's details in memory and in the shared preferences
     * @param userId - ID number of the user
     * @param userName - Name of user
     * @param apiKey - API key for accessing the API as this user
     * @param userAccountType - CUSTOMER/DRIVER Type of user
     */
    public static void storeUserData(Context c, int userId, String userName, String apiKey, String userAccountType) {
    	
		// Preferences file "REDWINGAPP", private to the app. The name must match in getUserDetails
		// and logout, or the data won't be found or cleared.
		SharedPreferences settings = c.getSharedPreferences("REDWINGAPP", Context.MODE_PRIVATE);
		
		user_id = userId;
		name = userName;
		api_key = apiKey;
		accountType = userAccountType;
		
        SharedPreferences.Editor editor = settings.edit();
        
        editor.putInt("user_id", userId);
        editor.putString("name", userName);
        editor.putString("api_key", apiKey);
        editor.putString("accountType", userAccountType);

        // commit() writes synchronously, so the stored values are on disk before the re-read
        // below.
        editor.commit();
        
        // Re-reads from preferences, so the fields end up holding what was actually stored.
        AppUserItem.getUserDetails(c);
    	
    }
    
	public static int getUserId(Context c) {
		
		// Zero means "not loaded". A stored id of 0 makes every call re-read preferences.
		if(user_id == 0) getUserDetails(c);
		
		return user_id;
		
	}
	
	public static String getName(Context c) {

		if(name == null) getUserDetails(c);
		
		return name;
		
	}
	
	public static String getApiKey(Context c) {

		if(api_key == null) getUserDetails(c);
		
		return api_key;
		
	}
	
	public static String getAccountType(Context c) {
		
		if(accountType == null) getUserDetails(c);
		
		return accountType;
		
	}
    
	/**
	 * Reloads all four fields, overwriting memory. Returns true only when name and accountType are
	 * both stored; user_id and api_key are not checked.
	 */
	public static boolean getUserDetails(Context c) {
		
		SharedPreferences settings = c.getSharedPreferences("REDWINGAPP", Context.MODE_PRIVATE);
		
		user_id = settings.getInt("user_id", 0);
		name = settings.getString("name", null);
		api_key = settings.getString("api_key", null);
		accountType = settings.getString("accountType", null);

		if(name != null && accountType != null) {
			return true;
		}
		
		return false;
		
	}
	
	public static void logout(Context c) {
		
		SharedPreferences settings = c.getSharedPreferences("REDWINGAPP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        
        editor.remove("user_id");
        editor.remove("name");
        editor.remove("api_key");
        editor.remove("accountType");

        editor.commit();
        
        // Clearing memory makes the getters re-read the now empty preferences, so they return 0 or
        // null.
        user_id = 0;
		name = null;
		api_key = null;
		accountType = null;
		
		
	}
	
}
