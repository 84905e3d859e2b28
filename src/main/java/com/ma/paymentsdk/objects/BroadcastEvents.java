/*
 * Sends payment SDK events as local broadcasts that reach only receivers registered through
 * LocalBroadcastManager in the same process. Every method builds an Intent with action
 * "Payment_SDK_Events" and two string extras. PAYMENT_EVENT names the event, and ERROR_MSG carries
 * "OK", an error text or an identifier. Receivers listen for the one action and tell events apart
 * by PAYMENT_EVENT.
 */
package com.ma.paymentsdk.objects;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ma.paymentsdk.utilities.Logcat;

import java.net.URLEncoder;

public class BroadcastEvents {
	private static final String TAG = "PaymentSDK_BroadcastEvents";
	
    // Sends a broadcast
    public static void sendLimitedVersion(Context context){ 
            // The debug log line is the same for every event, so logs do not show which event was
            // sent.
            Logcat.d(TAG,"sender Broadcasting message");
            Intent intent = new Intent("Payment_SDK_Events");
            intent.putExtra("PAYMENT_EVENT", "Limited_version_click");
            intent.putExtra("ERROR_MSG", "OK");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }  
    
    public static void sendMT(Context context){ 
        Logcat.d(TAG,"sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", "CPA-MT");
        intent.putExtra("ERROR_MSG", "OK");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    } 
    
    public static void sendMO(Context context){ 
        Logcat.d(TAG,"sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", "CPA-MO");
        intent.putExtra("ERROR_MSG", "OK");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    public static void sendMT_ERROR(Context context,String msg){ 
        Logcat.d(TAG,"sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", "CPA-MT-ERROR");
        // Single-argument URLEncoder.encode uses the platform default charset, turning "No credit"
        // into "No+credit", so receivers must URL-decode ERROR_MSG for error events.
        intent.putExtra("ERROR_MSG", URLEncoder.encode(msg));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    public static void sendMO_ERROR(Context context,String msg){ 
        Logcat.d(TAG,"sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", "CPA-MO-ERROR");
        // Same encoding as the MT error, so both CPA error events arrive in the same encoded form.
        intent.putExtra("ERROR_MSG", URLEncoder.encode(msg));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }   
    
    public static void sendPhoneNumberEvent(Context context,String phnumber){
    	Logcat.d(TAG,"sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        // PAYMENT_EVENT carries the phone number itself rather than a fixed event name, so
        // receivers cannot match it against the fixed names sent by the other methods.
        intent.putExtra("PAYMENT_EVENT", phnumber);
        intent.putExtra("ERROR_MSG", "OK");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    public static void sendGlobalCharge_OK(Context context,String IMSI){ 
        Logcat.d(TAG,"sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", "GlobalCharge_Payment_OK");
        // On success ERROR_MSG holds the IMSI as given, without URL encoding.
        intent.putExtra("ERROR_MSG", IMSI);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    } 
    
    public static void sendGlobalCharge_ERROR(Context context,String errMsg){ 
        Logcat.d(TAG,"sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        // Extra order does not matter; the message is URL-encoded like the CPA errors.
        intent.putExtra("ERROR_MSG", URLEncoder.encode(errMsg));
        intent.putExtra("PAYMENT_EVENT", "GlobalCharge_Payment_Error");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }  
    
    public static void sendGlobalCharge_CANCELLED(Context context){ 
        Logcat.d(TAG,"sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", "GlobalCharge_Payment_Canceled");
        // Cancellation carries no detail, only "OK".
        intent.putExtra("ERROR_MSG", "OK");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    } 
    
    public static void sendGlobalCharge_ALREADY_SUBSCRIBED(Context context,String imsi){ 
        Logcat.d(TAG,"sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", "GlobalCharge_Payment_Already_Subscribed");
        // As with success, ERROR_MSG carries the raw IMSI instead of a message.
        intent.putExtra("ERROR_MSG", imsi);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
  
}
