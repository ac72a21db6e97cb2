/*
 * Finishes a Weibo OAuth sign-in from the callback URL passed in the launching intent, then offers
 * a dialog for posting a status. onCreate trades the request token held by OAuthConstant for an
 * access token using the URL's oauth_verifier parameter, and shows the share dialog even if that
 * exchange throws. The yes button shows a progress dialog and posts on a background thread,
 * attaching a saved image when one exists, and mHandler turns the outcome into a toast. Either
 * button finishes the activity.
 */
package cn.solrelin.game.unblockbmw.weibo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.solrelin.game.unblockbmw.R;

import java.io.File;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class WeiboActivity extends Activity{
	
	/**
	 * Intent extra key read in onCreate; its value is the OAuth callback URL that carries the
	 * oauth_verifier parameter.
	 */
	public static final String INTENT_WEIBO_URL = "weibourl";
	
	/**
	 * Tags set on the dialog's two buttons in showShareDialog and read back in mClick to tell them
	 * apart.
	 */
	private static final int BTN_TAG_YES = 0;
	private static final int BTN_TAG_NO = 1;
	/**
	 * Codes the worker thread sends to mHandler, so the toast is shown from the handler's thread
	 * rather than the worker.
	 */
	private static final int MSG_SHARE_SUCCESS = 1000;
	private static final int MSG_SHARE_FAILED = 1001;
    
	private ProgressDialog dialog;
	private Dialog shareDialog;
	/**
	 * Share text field, assigned only in showShareDialog, which always runs before either button
	 * can be clicked.
	 */
	private EditText tv;
	
	private View.OnClickListener mClick = new View.OnClickListener() {
        public void onClick(View v) {
            int iTag = (Integer) v.getTag();
            if(iTag==BTN_TAG_YES){
            	displayLoadingDlg(getString(R.string.sharing));
            	
            	if(shareDialog!=null && shareDialog.isShowing())
            		shareDialog.cancel();
                
                // The post is a network call, so it runs on its own thread rather than in the
                // click callback.
                Thread mThread = new Thread() {
                    public void run() {
                        boolean bShared = true;
                        // The stored token pair is set on the shared Weibo object before each
                        // post.
                        Weibo weibo = OAuthConstant.getInstance().getWeibo();
                        weibo.setToken(OAuthConstant.getInstance().getToken(), OAuthConstant.getInstance()
                        		.getTokenSecret());
                        String status = tv.getText().toString();
                        // An empty field falls back to the default content string, so an empty
                        // status is never sent.
                        if(status.equals(""))
                        	status = getString(R.string.content);
                        // For a package named cn.solrelin.game.unblockbmw this gives
                        // /sdcard/cn.solrelin.game.unblockbmw/weibo.png.
                        File file = new File(String.format("/sdcard/%s", getPackageName())
        						+ "/" + "weibo.png");
                        
                        try {
                        	// attach the image only when one has been saved
                        	if(file.exists()){
                        		weibo.uploadStatus(status, file);
                        	}else{
                        		weibo.updateStatus(status);
                        	}
    					} catch (WeiboException e) {
    						e.printStackTrace();
    						bShared = false;
    					}finally{
                        	if(dialog!=null && dialog.isShowing())
                        		dialog.cancel();
                        	
                        	if(bShared)
                        		mHandler.sendEmptyMessage(MSG_SHARE_SUCCESS);
                        	else
                        		mHandler.sendEmptyMessage(MSG_SHARE_FAILED);
                        	
                        	finish();
                        }
                    }
                };
                mThread.start();
            }else if(iTag==BTN_TAG_NO){
            	if(shareDialog!=null && shareDialog.isShowing())
            		shareDialog.cancel();
                
                finish();
            }
            
        }
    };
    
    /**
     * Created along with the activity, so messages are handled on the thread that built it and can
     * show toasts there.
     */
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==MSG_SHARE_SUCCESS){
				Toast.makeText(WeiboActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(WeiboActivity.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
			}
		}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundResource(R.drawable.bg_weibo);
		setContentView(layout);
		
        // Without this extra, no token exchange happens and no dialog is shown.
        String url = getIntent().getStringExtra(INTENT_WEIBO_URL);
		if(url != null){
			Uri uri = Uri.parse(url);
			if(uri != null){
		        try {
		        	RequestToken requestToken = OAuthConstant.getInstance().getRequestToken();
					AccessToken accessToken = requestToken.getAccessToken(uri.getQueryParameter("oauth_verifier"));
					OAuthConstant.getInstance().setAccessToken(accessToken);
				} catch (WeiboException e) {
					e.printStackTrace();
				}finally{
					// Shown even when the exchange fails; posting then relies on whatever tokens
					// OAuthConstant already holds.
					showShareDialog();
				}
			}
		}
	}
	
	private void displayLoadingDlg(String sMessage) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(sMessage);
		dialog.setIndeterminate(true);
		// Back can dismiss this dialog, but the post thread keeps running and still finishes the
		// activity.
		dialog.setCancelable(true);
		dialog.show();
	}
	
	private void showShareDialog(){
		shareDialog = new Dialog(this, R.style.dialog);
		shareDialog.setContentView(R.layout.dialog_weibo);				
		tv = (EditText)shareDialog.findViewById(R.id.etShare);
		tv.setText(getString(R.string.content));
		Button yesBtn = (Button)shareDialog.findViewById(R.id.btn_yes);
		yesBtn.setTag(BTN_TAG_YES);
		yesBtn.setOnClickListener(mClick);
		Button noBtn = (Button)shareDialog.findViewById(R.id.btn_no);
		noBtn.setTag(BTN_TAG_NO);
		noBtn.setOnClickListener(mClick);
		// Not cancelable, so the dialog can only be left through its two buttons.
		shareDialog.setCancelable(false);
		shareDialog.show();
	}
}
