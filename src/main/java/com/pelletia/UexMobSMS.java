/*
 * Wraps an SMS verification SDK as a JavaScript-callable plugin: init configures the SDK and
 * registers one shared event handler, and getVerificationCode requests a code. SDK results come
 * back through the handler, which builds a call to the page's success or error callback and hands
 * it to callToJs. The static fields uexObj and curMob tie these together, so init must run before
 * callbacks can be delivered.
 */
package com.pelletia;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import org.json.JSONException;
import org.json.JSONObject;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

public class UexMobSMS extends EUExBase {
	
	private static String MOB_DEFAULT_KEY = "YOUR_MOB_APP_KEY";
	private static String MOB_DEFAULT_SECRET = "YOUR_MOB_APP_SECRET";
	public static UexMobSMS uexObj = null ;
	private static final String getVerCodeFailedCb = "javascript:uexMobSMS.getCodeErrorCallback";
	private static final String getVerCodeSuccessCb = "javascript:uexMobSMS.getCodeSuccessCallback";
	private static EventHandler eh;
	private static final String tag ="mob";
	public static final int OVER_LIMIT_TIME_GET_VERIFY_PER_MINUTE = 462;
	public static final int OVER_GET_VERIFY_TIME_PER_DAY = 477;


	private static UexMobSMS curMob = null; 
	public UexMobSMS(Context context, EBrowserView view) {
		super(context, view);
	}
	/**
	 * Runs on the UI thread of the activity held by uexObj, but delivers through curMob, the
	 * instance that last requested a code; before init the call is dropped.
	 */
	private void callToJs(final String jsString){
		if(UexMobSMS.uexObj==null || UexMobSMS.uexObj.mContext==null){
			return;
		}
		((Activity)UexMobSMS.uexObj.mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				curMob.onCallback(jsString);
			}
		});
	}
	
	private void initMob(){
		uexObj = this;

		SMSSDK.initSDK(uexObj.mContext, MOB_DEFAULT_KEY, MOB_DEFAULT_SECRET);
		// eh is static, so the handler is registered once per process; later init calls only
		// re-run the SDK setup with the current key.
		if (eh == null) {	
			eh=new EventHandler(){
				@Override
				public void afterEvent(int event, final int result, Object data) {	
					// If the error message parses as JSON with a "status" field, that status is
					// passed on, e.g. getCodeErrorCallback(462); otherwise handling falls through
					// to the generic checks below.
					if (data instanceof Throwable) {
						Throwable throwable = (Throwable) data;
							
						String str = throwable.getMessage();
						if (str!=null && !str.equals("")) {
							JSONObject object;
							try {
								object = new JSONObject(str);
								int status = object.getInt("status");
								callToJs(getVerCodeFailedCb+"("+status+");");
								return;
							} catch (JSONException e) {
								Log.i(tag, " JSONException e:"+e.toString());
								e.printStackTrace();
							}
						}
					}

					Log.i(tag, "====result:"+result+" event:"+event );
					if (result == SMSSDK.RESULT_COMPLETE) {
						if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {  // 获取验证码成功
							callToJs(getVerCodeSuccessCb+"();");
						} else if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
						}
					} else { // 错误.
						callToJs(getVerCodeFailedCb+"();");
						((Throwable) data).printStackTrace();
					}
				}
			};
			SMSSDK.registerEventHandler(eh);	
		}	
		
	}
	
  
   public void init(String[] params) {	
	   // Key and secret are replaced only when exactly two values are given; being static, they
	   // persist for later init calls.
	   if (params!=null&&params.length==2) {
		   MOB_DEFAULT_KEY = params[0];
		   MOB_DEFAULT_SECRET = params[1];
	   }
	   initMob(); 
   }
   public void getVerificationCode(String[] params) {
	// With fewer than two parameters nothing is requested and no callback fires.
	if (params!=null && params.length>=2) {
		curMob = this;
		SMSSDK.getVerificationCode(params[1], params[0], new OnSendMessageHandler() {				
			@Override
			public boolean onSendMessage(String country, String phone) {
				return false;
			}
		});
	}		
   }
	@Override
    protected boolean clean() {
        return false;
    }   
}
