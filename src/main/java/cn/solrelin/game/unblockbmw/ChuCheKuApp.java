/*
 * Holds the game's progress and settings as public fields shared across the app, together with
 * board and layout constants. onCreate loads every field from a private SharedPreferences file and
 * falls back to defaults on first run. It also builds a device identifier once and stores it, so
 * later launches reuse it. save writes all fields back except that identifier, which is written
 * only when first created, so callers set fields before calling save.
 */
package cn.solrelin.game.unblockbmw;

import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class ChuCheKuApp extends Application {

	public static final int TOTAL_THEME = 5;
	public static final int TOTAL_LEVEL = 20;
	
	/**
	 * The board is 7 by 7. Cells are indexed row by row as y * NUM_X + x.
	 */
	public static final int NUM_X = 7;
	public static final int NUM_Y = 7;		
	
	public static final int WIDTH_GRID = 36; 		
	public static final int LAYOUT_MARGIN_TOP = 50; 	
	public static final int LAYOUT_MARGIN_LEFT = 75;
	
	/**
	 * Direction codes that are compared against a car sprite's _iDirection.
	 */
	public static final int CAR_DIRECTION_X = 0;	
	public static final int CAR_DIRECTION_Y = 1;
	
	public static final int ANIM_NO = 0;
	public static final int ANIM_LEVEL = 1;
	public static final int ANIM_THEME = 2;
	
	public int gLevel = 0;			
	public int gTheme = 0;		
	public int gCurLevel = 0;		
	public int gCurTheme = 0;		
	public boolean gMusicOn;		
	/**
	 * Comma-separated best step counts, one per slot at index theme * TOTAL_LEVEL + level. It
	 * starts as a single "0," entry and grows when GameCanvas appends entries.
	 */
	public String gBest;		
	public int gCurCar = 0;			
	public boolean gFirstPlay;
	public int gAnimation = ANIM_NO;		
	public String gPhoneID;				
	
	private final String PREFER_FILE = "chucheku.scr";
	private final String PREFER_LEVEL = "level";
	private final String PREFER_THEME = "theme";
	private final String PREFER_CURLEVEL = "curlevel";
	private final String PREFER_CURTHEME = "curtheme";
	private final String PREFER_MUSIC = "music";
	private final String PREFER_BEST = "best";	
	private final String PREFER_CURCAR = "curcar";
	private final String PREFER_FIRSTPLAY = "firstplay";
	private final String PREFER_ANIMATION = "animation";
	private final String PREFER_PHONE_ID = "phoneid";
	
	// 初始化资源
	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREFER_FILE, MODE_PRIVATE);
		gLevel = pref.getInt(PREFER_LEVEL, 0);
		gTheme = pref.getInt(PREFER_THEME, 0);
		gCurLevel = pref.getInt(PREFER_CURLEVEL, 0);
		gCurTheme = pref.getInt(PREFER_CURTHEME, 0);
		gMusicOn = pref.getBoolean(PREFER_MUSIC, true);
		gBest =  pref.getString(PREFER_BEST, "0,");
		gCurCar = pref.getInt(PREFER_CURCAR, 0);
		gFirstPlay = pref.getBoolean(PREFER_FIRSTPLAY, true);
		gAnimation = pref.getInt(PREFER_ANIMATION, ANIM_NO);
		
		// "phoneid" is the default that marks that no identifier has been stored yet.
		gPhoneID = pref.getString(PREFER_PHONE_ID, "phoneid");
		if (gPhoneID.equals("phoneid")){
		    final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(TELEPHONY_SERVICE);
		    final String tmDevice, tmSerial, androidId;
		    // The "" + prefix turns a null result into the text "null", so hashCode below never
		    // runs on null.
		    tmDevice = "" + tm.getDeviceId();
		    tmSerial = "" + tm.getSimSerialNumber();
		    androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		    // Builds the UUID only from hashes of these three strings, so identical inputs give
		    // the same identifier.
		    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		    gPhoneID = deviceUuid.toString();
		    
		    SharedPreferences.Editor edit = pref.edit();
		    edit.putString(PREFER_PHONE_ID, gPhoneID);
		    // commit writes synchronously, so the identifier is stored before onCreate returns.
		    edit.commit();
		}
	}
	
	//保存游戏数据
	public void save() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREFER_FILE,MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREFER_LEVEL, gLevel);
		editor.putInt(PREFER_THEME, gTheme);
		editor.putInt(PREFER_CURLEVEL, gCurLevel);
		editor.putInt(PREFER_CURTHEME, gCurTheme);
		editor.putBoolean(PREFER_MUSIC, gMusicOn);
		editor.putString(PREFER_BEST, gBest);
		editor.putInt(PREFER_CURCAR, gCurCar);
		editor.putBoolean(PREFER_FIRSTPLAY, gFirstPlay);
		editor.putInt(PREFER_ANIMATION, gAnimation);
		editor.commit();
	}
	
}
