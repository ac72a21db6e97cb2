/*
 * A RelativeLayout that shows a remote HTML ad in an embedded WebView and handles taps on it. The
 * constructor reads appKey and debug from manifest meta-data and builds a URL parameter string
 * from device, SIM, version and locale values. It then posts MSG_START_TIMER so that a Timer
 * begins polling every 30 s. Each fetch runs loadData on a worker thread, parses the response with
 * RssKeywordParser and posts back to mHandler, which renders the ad or acts on a click. When a
 * page finishes loading, one of six entry animations plays and a FrontButton overlay is added;
 * tapping it fetches click info, and doClick opens a viewer or the dialer.
 */
package cn.solrelin.adsystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SolrelinAd extends RelativeLayout {
	public static final int SOLRELIN_AD_ID = 0;
	
	private static final String TAG = "SOLRELIN_AD";
	private static final String URL_LOAD = "http://ads.sample.example/adver%s/%s/%s";
	private static final String URL_CLICK = "http://ads.sample.example/click%s%s/%s/%s/Android/%s/%s";
	/**
	 * Used as a delay in milliseconds, not as a message code.
	 */
	private static final int MSG_DELAYED = 500;
	private static final int MSG_LOAD_AD = 1000;
	private static final int MSG_DO_CLICK = 1001;
	private static final int MSG_START_TIMER = 1002;
	private static final int TIMER_PERIOD = 30000;
	public static final int FLAG_LOAD_AD = 0;
	public static final int FLAG_GET_CLICKINFO = 1;
	private static final String SDK_VERSION = "3.2";
	/**
	 * Ten slots: debug prefix, device UUID, appKey, version code, URL-encoded model, IMSI,
	 * country, SDK version, OS release and language; a null argument in a %s slot is written as
	 * "null".
	 */
	private static final String URL_PARAM = "%s%s/%s/%d/Android/%s/%s/%s/%s/%s/%s";
	/**
	 * A status of 0 from the feed makes the view resize itself to the ad's own size; any other
	 * value keeps the current layout.
	 */
	private static final int PARAMS_STATUS_WRONG = 0;
	private static final int PARAMS_STATUS_RIGHT = 1;
	private static final int ANIM_DURATION = 300;
	
	private WebView web;
	private Context mContext;
	private int iHeight, iWidth; 
	private float fDensity;
	private Timer timer;
	private AdItem adItem;
	/**
	 * Shared by every fetch; loadData is synchronized on this view, so the timer thread and click
	 * threads never use it at the same time.
	 */
	private InputStream is;
	/**
	 * True until the first fetch is issued, so that first fetch skips the window-focus check
	 * applied to later ones.
	 */
	private boolean bFlag;
	/**
	 * Action code from the click feed: 1 and 2 open sLink in a viewer, 3 dials it, and anything
	 * else, including 0, does nothing.
	 */
	private int iClickFlag;
	private String sLink;
	private String sAppKey;
	private String sUrlParam;
	private String sDebug;
	private String device;
	private String sLanguage;
	private String sNetwork;
	
	/**
	 * Bound to the looper of the thread that builds the view, so WebView and layout changes asked
	 * for by worker threads run on that thread.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==MSG_LOAD_AD) {
				//获取广告
		    	//解析广告数据，展示广告
		    	if(adItem!=null&&web!=null) {
	    			web.loadDataWithBaseURL("", adItem.getData(), "text/html", "utf-8", "");
	    			if(adItem.getStatus()==PARAMS_STATUS_WRONG) {
	    				ViewGroup.LayoutParams layoutParams=getLayoutParams();
	    				// The feed gives sizes in dp; with density 1.5, a width of 320 becomes 480
	    				// px.
	    				iWidth=(int)(adItem.getWidth()*fDensity);
	    				iHeight=(int)(adItem.getHeight()*fDensity);
	    				layoutParams.height=iHeight;
	    				layoutParams.width=iWidth;
	    				setLayoutParams(layoutParams); 
	    			}
	    		}
			} else if (msg.what==MSG_DO_CLICK) {
				//获取点击URL
				doClick();
			} else if (msg.what==MSG_START_TIMER) {
				startLoad();
			}
		}
	};
	
	public SolrelinAd(Context context) {
		super(context);
		mContext=context;
		//读取appKey,debug参数
		try {
			ApplicationInfo appInfo=context.
					getPackageManager().
					getApplicationInfo(context.getPackageName(), 
					PackageManager.GET_META_DATA);
			Bundle bundle=appInfo.metaData;
			// getBoolean yields false when "debug" is absent, so the default prefix is "/".
			sAppKey=bundle.getString("appKey");	
			if (bundle.getBoolean("debug")) {
				// Becomes the path prefix of both URLs; with debug on, the load URL starts
				// ".../adver/debug/<device uuid>/...".
				sDebug="/debug/";
			} else {
				sDebug="/";
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
    	setId(SOLRELIN_AD_ID);
    	bFlag=true;
    	iClickFlag=0;
    	RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// Created with the application context rather than the Activity; the Activity itself is
		// still reached through mContext for display metrics and focus checks.
		web = new WebView(context.getApplicationContext());
		addView(web,layoutParams);
		web.setBackgroundColor(0);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web.setScrollContainer(true);
		WebSettings webSettings=web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		setBackgroundColor(0);

		DisplayMetrics dm=new DisplayMetrics(); 
	    ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    fDensity=dm.density;
	    
	    //参数获取
	    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Prefixing "" turns a null result into the text "null", so the hashCode calls below
        // cannot see null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The high 64 bits come from the ANDROID_ID hash; the low 64 put the device-ID hash in the
        // upper 32 bits and OR in the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        device=deviceUuid.toString();
        
        String model=Build.MODEL;
        String imsi=tm.getSubscriberId();
        String country=tm.getSimCountryIso();
        // An empty country becomes null, and so appears as "null" in the parameter string.
        if(country!=null && country.equals("")==true) country=null;
        int version=0;
        try {
        	PackageInfo paInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);   
             version=paInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}          
        String os=Build.VERSION.RELEASE;
        sLanguage=Locale.getDefault().getLanguage();
        try {
			sUrlParam=String.format(URL_PARAM,sDebug,device,sAppKey,version,
					URLEncoder.encode(model,"utf-8"),imsi,country,SDK_VERSION,os,sLanguage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		web.setWebViewClient(new WebViewClient(){
    		@Override
			public void onPageFinished(WebView view, String url) {
    			// Skips the animation and button once the Activity is closing.
    			if(((Activity)mContext).isFinishing()==false) {
    				Log.v(TAG,"page finish");  
        			// Yields 0 to 5, and each value picks exactly one of the branches below.
        			int iAnim=new Random().nextInt(6);
        			if(iAnim==0){
        				AnimationSet animationSet=
    		    			new AnimationSet(true);
    		    		ScaleAnimation scaleAnimation=
    		    			new ScaleAnimation(0,1.4f,0,0.6f,
    		    					Animation.RELATIVE_TO_SELF,0.5f,
    		    					Animation.RELATIVE_TO_SELF,0.5f);
    		    		scaleAnimation.setDuration(SolrelinAd.ANIM_DURATION);
    		    		scaleAnimation.setFillAfter(false);
    		    		RotateAnimation rotateAnimation=new RotateAnimation(-45,0,
    		    				Animation.RELATIVE_TO_SELF,0.5f,
    		    				Animation.RELATIVE_TO_SELF,0.5f);
    		    		rotateAnimation.setDuration(SolrelinAd.ANIM_DURATION);
    		    		rotateAnimation.setFillAfter(false);
    		    		// Both parts scale and turn about the view's centre over 300 ms, and
    		    		// fillAfter false means no end transform is kept.
    		    		animationSet.setInterpolator(new AccelerateInterpolator());
    		    		animationSet.addAnimation(scaleAnimation);
    		    		animationSet.addAnimation(rotateAnimation);
    		    		startAnimation(animationSet); 
        			} else if(iAnim==1){
            			ScaleAnimation scaleAnimation=
        	    			new ScaleAnimation(0,1,1,1,
        	    					Animation.RELATIVE_TO_SELF,0.5f,
        	    					Animation.RELATIVE_TO_SELF,0.5f);
        	    		scaleAnimation.setDuration(ANIM_DURATION);
        	    		startAnimation(scaleAnimation); 
            		}  else if(iAnim==2){
            			ScaleAnimation scaleAnimation=
        	    			new ScaleAnimation(1,1,0,1,
        	    					Animation.RELATIVE_TO_SELF,0.5f,
        	    					Animation.RELATIVE_TO_SELF,0.5f);
        	    		scaleAnimation.setDuration(ANIM_DURATION);
        	    		startAnimation(scaleAnimation); 
            		}  else if(iAnim==3){
            			AlphaAnimation alphaAnimation=
        	    			new AlphaAnimation(0,1);
        	    		alphaAnimation.setDuration(ANIM_DURATION);
        	    		startAnimation(alphaAnimation); 
            		}  else if(iAnim==4){
            			ScaleAnimation scaleAnimation=
        	    			new ScaleAnimation(0,1,1,1,
        	    					Animation.RELATIVE_TO_SELF,0f,
        	    					Animation.RELATIVE_TO_SELF,0.5f);
        	    		scaleAnimation.setDuration(ANIM_DURATION);
        	    		startAnimation(scaleAnimation); 
            		}  else if(iAnim==5){
            			ScaleAnimation scaleAnimation=
        	    			new ScaleAnimation(0,1,1,1,
        	    					Animation.RELATIVE_TO_SELF,1f,
        	    					Animation.RELATIVE_TO_SELF,0.5f);
        	    		scaleAnimation.setDuration(ANIM_DURATION);
        	    		startAnimation(scaleAnimation); 
            		}
					// Runs after every finished page, and addBtn first removes the previous
					// overlay, so only one button is present.
					addBtn();
    			}
			}
    	});
		
		// startLoad runs 500 ms later on the handler's thread.
		mHandler.sendEmptyMessageDelayed(MSG_START_TIMER, MSG_DELAYED);
	}
	
	public SolrelinAd(Context context, AttributeSet attrs) {
		this(context);
	}
	
	public void stopAd() {
		if(web!=null) {
			web.pauseTimers();
			web.destroy();
			web=null;
		}
		if(timer!=null) {
			timer.cancel();
			timer=null;
			Log.v(TAG,"timer cancel");
		}
		removeAllViews();
		System.gc();
	}
	
	private void startLoad() {
		// The null check keeps a repeated start message from making a second timer.
		if(timer==null) {
			//一定时间检查一次
			Log.v(TAG,"timer start");
			timer=new Timer();
			timer.scheduleAtFixedRate(new TimerTask(){

				@Override
					public void run() {
						// Cancels polling once the Activity is finishing; the timer field keeps
						// its value, so startLoad will not make a new one.
						if(((Activity)mContext).isFinishing()==true&&timer!=null) {
							timer.cancel();
							System.gc();
							Log.v(TAG,"timer cancel");
						} else {
							ConnectivityManager cm; 
							NetworkInfo info = null; 
							cm = (ConnectivityManager) mContext.getSystemService(Activity.CONNECTIVITY_SERVICE); 
							info = cm.getActiveNetworkInfo(); 
							if (info==null||info.isConnected()==false) { 
								Log.v(TAG,"connect error"); 
							} else { 
								// For any other network type, sNetwork keeps its previous value,
								// which is null before the first match.
								if(info.getType()==ConnectivityManager.TYPE_MOBILE) {
									sNetwork="3G";
								} else if(info.getType()==ConnectivityManager.TYPE_WIFI) {
					    			sNetwork="wifi";
					    		} 
								if(bFlag==true) {
									// The size segment is in dp: measured 480x75 px at density 1.5
									// gives "320x50"; before the first measure it is "0x0".
									loadData(String.format(URL_LOAD,
											sUrlParam,
											String.valueOf((int)(iWidth/fDensity))+"x"+String.valueOf((int)(iHeight/fDensity)),
											sNetwork), 
											FLAG_LOAD_AD);
									bFlag=false;
								} else {
									// After the first load, ads are refreshed only while the
									// Activity's window has focus.
									if(((Activity)mContext).hasWindowFocus()) {
										loadData(String.format(URL_LOAD,
												sUrlParam,
												String.valueOf((int)(iWidth/fDensity))+"x"+String.valueOf((int)(iHeight/fDensity)),
												sNetwork), 
												FLAG_LOAD_AD);
									}
								}

							} 
						}
					}
				}, 0, TIMER_PERIOD);
		}
	}
	
	private void addBtn() {
		web.removeAllViews();
		FrontButton btnFront=new FrontButton(mContext);
		btnFront.setOnClickListener(mClick);
		// The overlay gets the ad view's own layout params, so it covers the same area as the
		// view.
		ViewGroup.LayoutParams layoutParams=getLayoutParams();
		web.addView(btnFront,layoutParams);
	}
	
	private OnClickListener mClick = new OnClickListener(){
		public void onClick(View v) {
			getClickInfo();
		}
	};
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the measured pixel size, which startLoad turns back into dp for the load URL.
        iHeight = MeasureSpec.getSize(heightMeasureSpec);
        iWidth = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	private void getClickInfo() {
		Thread mThread=new Thread() {
			@Override
		    public void run() {
				// Reset first so that a failed fetch leaves 0 and doClick does nothing.
				iClickFlag=0;
				// Uses the code of the last ad loaded, so adItem must already have been set by a
				// load.
				loadData(String.format(URL_CLICK,
						sDebug,device,sAppKey,
						adItem.getCode(),
						sLanguage,sNetwork), FLAG_GET_CLICKINFO);
		    }
		};
		mThread.start();
	}
	
	private synchronized void loadData(String sURL,int iFlag) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Needed so that RssKeywordParser gets a filled localName for each element.
		factory.setNamespaceAware(true);
		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			try {
				// Turns off resolving external entities in the response; a parser without these
				// features goes on with its defaults.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// parser does not support these features
			}
			RssKeywordParser myXMLHandler = new RssKeywordParser(iFlag);
			xmlReader.setContentHandler(myXMLHandler);
			URL url = new URL(sURL);
			is = url.openStream();
			InputSource source = new InputSource(is);
			xmlReader.parse(source);
			// Keeps the previous ad when the response has no channel element.
			if(iFlag==FLAG_LOAD_AD) {
				if(myXMLHandler.getAd()!=null)
					adItem=myXMLHandler.getAd();
			} else {
				iClickFlag=myXMLHandler.getClick();
				sLink=myXMLHandler.getLink();
			}
		} catch (ParserConfigurationException p) {
			p.printStackTrace();
		} catch (SAXException s) {
			s.printStackTrace();
		} catch (IOException i) {
			i.printStackTrace();
		} finally {
			Log.v(TAG,"finnally");  
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Posted whether or not the fetch worked, so a failed load shows the last ad again and
			// a failed click reaches doClick with code 0.
			if(iFlag==FLAG_LOAD_AD) {
				mHandler.sendEmptyMessage(MSG_LOAD_AD);
			} else {
				mHandler.sendEmptyMessage(MSG_DO_CLICK);
			}
		}
	}
	
	private void doClick() {
		if(iClickFlag>0) {
			switch(iClickFlag) {
				case 1:
					//打开的网页
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(sLink);
					intent.setData(content_url);
					mContext.startActivity(intent);
					break;
				case 2:
					//下载程序或者相关应用
					intent = new Intent(Intent.ACTION_VIEW);
					content_url = Uri.parse(sLink);
					intent.setData(content_url);
					mContext.startActivity(intent);
					break;
				case 3:
					//打电话
					intent = new Intent(Intent.ACTION_DIAL);
					// The link is taken as a phone number; ACTION_DIAL only opens the dialer with
					// it filled in.
					content_url = Uri.parse("tel:"+sLink);
					intent.setData(content_url);
					mContext.startActivity(intent);
					break;
				default:
					break;
			}
		}
	}
}
