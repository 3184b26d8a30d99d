/*
 * Stores a URI string in the private preferences file "local" and reads two boolean switches from
 * the file named by PACKAGENAME. Both switches default to true, and nothing in this class writes
 * them.
 */
package cn.brirovia.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil{
	private static final String PACKAGENAME = "cn.brirovia.lockscreen_preferences";
	Context context;
	public PreferenceUtil(Context context){
		this.context=context;
	}
	public void setlocaluri(String uri){
		SharedPreferences preferences= context.getSharedPreferences("local", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString("localvalue", uri);
		editor.commit();
	}
	public  String  getlocaluri(){
		SharedPreferences preferences= context.getSharedPreferences("local", Context.MODE_PRIVATE);
		// Returns the literal "default" when no URI has been stored.
		String uri=preferences.getString("localvalue", "default");
		return uri;
	}
	public boolean getisuse(){
		SharedPreferences preferences= context.getSharedPreferences(PACKAGENAME, Context.MODE_PRIVATE);
		boolean use=preferences.getBoolean("default_lock", true);
		return use;
	}
	public boolean getshowtime(){
		SharedPreferences preferences= context.getSharedPreferences(PACKAGENAME, Context.MODE_PRIVATE);
		boolean use=preferences.getBoolean("show_time", true);
		return use;
	}
}
