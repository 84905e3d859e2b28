/*
 * Looks up whether a phone number is subscribed to a service and reports the outcome through the
 * calling Context, which must implement MobileArts_OnLookUp. LookUpSubscriber stores its arguments
 * in fields and then branches on the "Mode" preference. In "GoogleWallet" mode it binds the in-app
 * billing service and checks owned subscriptions in mServiceConn. Otherwise it runs
 * SubscribersLookUP against the lookup endpoint. In billing mode, callGoogleWalletCallback reports
 * the status to the server before calling lookupResult. When shouldExecBilling is set and the user
 * is not subscribed, showUpgradeDialogue offers to open MobileArts_BillingActivity.
 */
package com.ma.paymentsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;

import com.android.vending.billing.IInAppBillingService;
import com.ma.paymentsdk.interfaces.MobileArts_OnLookUp;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.utilities.Logcat;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.paymentsdk.utilities.MobileArts_Utility;

import java.util.ArrayList;

import org.json.JSONObject;

public class MobileArts_Lookup {
	MobileArts_OnLookUp lookup;
	private Context mContext;
	private String mPhonenumber, mServiceId, mLangcode;
	private boolean shouldExecBilling;
	private static String TAG = "MobileArts_Lookup";
	
	IInAppBillingService mService;
	
	/**
	 * Static, so every instance shares the last lookup outcome; if reading the JSON throws, these
	 * keep whatever values the previous lookup left.
	 */
	public static int lookUpStatus;
	public static String lookupDescription;
	
	public void LookUpSubscriber(Context context,String phone, String serviceid, String langcode,boolean shouldExecuteBilling){
		mPhonenumber = phone; 
		mServiceId = serviceid ; 
		mLangcode = langcode;
		mContext = context;
		shouldExecBilling = shouldExecuteBilling;
		// The cast throws ClassCastException unless the Context implements MobileArts_OnLookUp, so
		// callers must pass such an Activity.
		lookup = (MobileArts_OnLookUp)mContext;
		String idSdkVendor = MobileArts_Billing.getSDKVendor(mContext);
		if(MobileArts_PreferenceData.getStringPref("Mode", mContext).equalsIgnoreCase("GoogleWallet")){
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		    serviceIntent.setPackage("com.android.vending");
		    context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
		else{
			// Argument order here (phone, service, language, vendor) must match params[0..3] in
			// doInBackground.
			new SubscribersLookUP().execute(phone,serviceid,langcode,idSdkVendor);
		}
		
	}
	
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       // Asks for the "subs" purchase type with API version 3 and a null continuation token,
	       // so only the first page of owned subscriptions is read.
	       mService = IInAppBillingService.Stub.asInterface(service);
	       try {
				Bundle ownedItems =
				mService.getPurchases(3, mContext.getPackageName(), "subs", null);

				ArrayList<String> signatureList =
				ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

				// Three outcomes: a non-empty list reports "sub"; an empty list with billing
				// enabled reports "unsub" and shows the upgrade dialog; anything else, including a
				// null list, clears purchaseStatus and reports "unsub".
				if (signatureList != null&&signatureList.size() > 0) {
					callGoogleWalletCallback(0,"sub");
				}
				else if(signatureList!=null&&signatureList.size()==0&&shouldExecBilling){
					callGoogleWalletCallback(1,"unsub");
					showUpgradeDialogue();
				}
				else{
					MobileArts_PreferenceData.setBooleanPref("purchaseStatus", mContext, false);
					callGoogleWalletCallback(1,"unsub");			
				}
			} catch (Exception e) {
				Logcat.e(TAG, "error while query subscription");
			}
		   // Unbinds after one query, so each call to LookUpSubscriber binds the service again.
		   if (mService != null) {
		         mContext.unbindService(mServiceConn);
		     }
	   }
	};
	
	public class SubscribersLookUP extends AsyncTask<String, Void, JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null ; 
			try{
				MobileArts_JSONParser jparser = MobileArts_JSONParser.getInstance();
				String url = "http://api.example/API/Auth/Payment/LookUP.aspx?plmn="+MobileArts_PreferenceData.getStringPref("key_plmn",mContext)
						+"&MSISDN="+params[0]+"&serviceid="+params[1]+"&langcode="+params[2]+"&IDSDKVendor="+params[3];
				url += MobileArts_Utility.getURLOfDeviceDetails(mContext);
				url += MobileArts_Utility.getAuthSDKVerParameters(mContext);
				Logcat.e(TAG, "subscriber lookup URL: "+url);
				json = jparser.getJSONFromUrl(url);
				
			}catch(Exception e){
				Logcat.e(TAG, "subscriber lookup Error "+e.toString());
			} 
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			
			try{
				// Error 0 marks success. For example,
				// {"Error":0,"Result":{"Status":2,"Description":"x"}} sets lookUpStatus to 2,
				// which clears purchaseStatus below. Any other reply resets to 0 and "".
				if(result.has("Error") && result.getInt("Error") == 0 ){
					lookUpStatus=result.getJSONObject("Result").getInt("Status");
					lookupDescription=result.getJSONObject("Result").getString("Description");
				}else{
					lookUpStatus = 0;
					lookupDescription = "";
				}
			}catch(Exception e){
				Logcat.e(TAG, "json read error: "+e.toString());
			}
			
			// Statuses 2 and 3 are treated as not subscribed; other values leave purchaseStatus
			// untouched.
			if(lookUpStatus == 2 || lookUpStatus == 3){
				MobileArts_PreferenceData.setBooleanPref("purchaseStatus", mContext, false);
			}
			
			if((lookUpStatus == 2 || lookUpStatus == 3) && shouldExecBilling )
				showUpgradeDialogue();
			
			// Runs on the UI thread after the request finishes and reports whatever the static
			// fields now hold.
			lookup.lookupResult(lookUpStatus, lookupDescription);
			super.onPostExecute(result);
		}
		
		
	}
	
	/**
	 * The dialog cannot be dismissed by back or outside taps. The negative button only closes it,
	 * and the positive button starts the billing activity marked as opened from inside the app.
	 */
	private void showUpgradeDialogue(){
			AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
			bld.setMessage(mContext.getString(R.string.lookup_subscribe));
			bld.setCancelable(false);
			bld.setPositiveButton(mContext.getString(R.string.upgrade), new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(mContext,MobileArts_BillingActivity.class);
					i.putExtra("FromWhere", "InsideApp");
					mContext.startActivity(i);
				}
			});
			
			bld.setNegativeButton(mContext.getString(R.string.free_version), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			bld.create().show();
		
		
		
	}
	
	/**
	 * val selects the local callback (0 gives "Active", anything else gives "Non Active"), while
	 * status is the string sent to the server.
	 */
	private void callGoogleWalletCallback(int val,final String status){
		new AsyncTask<Void, Integer, JSONObject>(){

		    protected JSONObject doInBackground(Void... params2) {
		        JSONObject json = null;
		         
		        try {
		            MobileArts_JSONParser jParser = MobileArts_JSONParser.getInstance();
		            String strUrl = "http://api.example/API/Auth/Payment/GoogleWalletCallBack.aspx"+ "?serviceid="+ mServiceId +"&langcode="+mLangcode+"&Receiver="+mPhonenumber +"&status="+status;
		            strUrl += MobileArts_Utility.getURLOfDeviceDetails(mContext);
		            strUrl += MobileArts_Utility.getAuthSDKVerParameters(mContext);
		            Logcat.e(TAG, "google wallet call back Url: "+strUrl);
		            try {
						json = jParser.getJSONFromUrl(strUrl);
					} catch (Exception e) {
						Logcat.e(TAG,"error: "+e.toString());
					}
		        } catch(Exception e) {
		            Logcat.e(TAG,"GetPaymentInfo Error: "+ e.toString());
		        }		         
		        return json;
		    }
		
		    protected void onPostExecute(JSONObject result) {
		    	// The server reply is not inspected, so the app is told the Play result even when
		    	// the callback request failed.
		    	if(val==0){
		    		lookup.lookupResult(0, "Active");
		    	}
		    	else{
		    		lookup.lookupResult(1, "Non Active");
		    	}
		        super.onPostExecute(result);
		    }  

		}.execute();
	}

}
