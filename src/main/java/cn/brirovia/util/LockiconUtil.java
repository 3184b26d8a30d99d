/*
 * Stores one string for each of four colour slots (blue, yellow, green, red) and one volume flag,
 * each in its own private SharedPreferences file under a single key. Each getter returns a fixed
 * default when nothing is stored. Setters use commit(), which writes synchronously, so a getter
 * called right after a setter sees the new value. reseticon clears one colour's file so its getter
 * falls back to the default; the yellow case also clears the volume file and sets the ringer back
 * to normal.
 */
package cn.brirovia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class LockiconUtil {
	/**
	 * Each colour constant is the name of a separate preferences file, while the matching ...VALUE
	 * constant below is the only key written inside that file.
	 */
	public static final String YELLOW="yellowicon";
	public static final String BLUE="blueicon";
	public static final String GREEN="greenicon";
	public static final String RED="redicon";
	public static final String VOLUME="volume";
	public static final String YELLOWVALUE="yellowiconvalue";
	public static final String GREENVALUE="greeniconvalue";
	public static final String REDVALUE="rediconvalue";
	public static final String BLUEVALUE="blueiconvalue";
	public static final String VOLUMEVALUE="volumevalue";
	/**
	 * Every method opens its preferences file through this context, so it must stay valid for the
	 * life of the object.
	 */
	Context context;
	public LockiconUtil(Context context){
		this.context=context;
	}
	public void setblueicon(String packagename){
		SharedPreferences preferences= context.getSharedPreferences(BLUE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString(BLUEVALUE, packagename);
		editor.commit();
	}
	public  String  getblueicon(){
		SharedPreferences preferences= context.getSharedPreferences(BLUE, Context.MODE_PRIVATE);
		// With nothing stored this returns the literal "blue", so callers cannot tell an unset
		// slot from a stored value equal to "blue".
		String value=preferences.getString(BLUEVALUE, "blue");
		return value;
	}
	public void setyellowicon(String packagename){
		SharedPreferences preferences= context.getSharedPreferences(YELLOW, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString(YELLOWVALUE, packagename);
		editor.commit();
	}
	public  String  getyellowicon(){
		SharedPreferences preferences= context.getSharedPreferences(YELLOW, Context.MODE_PRIVATE);
		String value=preferences.getString(YELLOWVALUE, "yellow");
		return value;
	}
	public  void setvolume(String flag){
		SharedPreferences preferences= context.getSharedPreferences(VOLUME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString(VOLUMEVALUE, flag);
		editor.commit();
	}
	public String getvolume(){
		SharedPreferences preferences= context.getSharedPreferences(VOLUME, Context.MODE_PRIVATE);
		// An unset volume flag reads as "normal", which is also what getvolume returns after
		// reseticon("yellow") clears this file.
		String value=preferences.getString(VOLUMEVALUE, "normal");
		return value;
	}
	public void setgreenicon(String packagename){
		SharedPreferences preferences= context.getSharedPreferences(GREEN, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString(GREENVALUE, packagename);
		editor.commit();
	}
	public  String  getgreenicon(){
		SharedPreferences preferences= context.getSharedPreferences(GREEN, Context.MODE_PRIVATE);
		String value=preferences.getString(GREENVALUE, "green");
		return value;
	}
	public void setredicon(String packagename){
		SharedPreferences preferences= context.getSharedPreferences(RED, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString(REDVALUE, packagename);
		editor.commit();
	}
	public  String  getredicon(){
		SharedPreferences preferences= context.getSharedPreferences(RED, Context.MODE_PRIVATE);
		String value=preferences.getString(REDVALUE, "red");
		return value;
	}
	/**
	 * flag must be exactly "blue", "yellow", "green" or "red". Any other string leaves preferences
	 * null, so the edit() call at the end throws NullPointerException, and a null flag throws at
	 * the first equals.
	 */
	public void reseticon(String flag){
		System.out.println("reset icon is:"+flag);
		SharedPreferences preferences=null;
		if(flag.equals("blue")){
			preferences=context.getSharedPreferences(BLUE, Context.MODE_PRIVATE);
		}else if(flag.equals("yellow")){
		   preferences=context.getSharedPreferences(YELLOW, Context.MODE_PRIVATE);
		   SharedPreferences.Editor editor=preferences.edit();
		   editor.clear();
		   editor.commit();
		   // The yellow case also clears the volume file and sets the ringer mode to normal. It
		   // returns early because its files are already cleared, so the shared clear at the end
		   // is not reached.
		   preferences=context.getSharedPreferences(VOLUME, Context.MODE_PRIVATE);
		   SharedPreferences.Editor volumeeditor=preferences.edit();
		   volumeeditor.clear();
		   volumeeditor.commit();
		   AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			return;
		}else if(flag.equals("green")){
			preferences=context.getSharedPreferences(GREEN, Context.MODE_PRIVATE);
		}else if(flag.equals("red")){
			preferences=context.getSharedPreferences(RED, Context.MODE_PRIVATE);
		}
		// Only the blue, green and red cases reach here, each with preferences set to its own
		// colour file.
		SharedPreferences.Editor editor=preferences.edit();
		editor.clear();
		editor.commit();
	}
}
