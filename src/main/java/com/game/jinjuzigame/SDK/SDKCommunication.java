/*
 * Reports app events to the SDK server. Each public method picks an event type code and hands it
 * to sendMessage. sendMessage gathers the device id, the operator label and the manifest app id,
 * posts them as form pairs, and reads an integer "result" from the JSON reply.
 */
package com.game.jinjuzigame.SDK;

import android.content.Context;

import com.veltetix.llhb.tools.HttpTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SDKCommunication {
	
	private static int sendMessage(String message,Context context,String userName){
		int result = -1;
		try{
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			String deviceId =SDKUtils.getDeviceId(context);
			String operator = SDKUtils.getOperatorName(context);
			// Reads PTH_APP_ID from the manifest meta-data. A missing package or null meta-data
			// throws, so the call returns -1.
			String appId = String.valueOf(SDKUtils.getPthAppInfo(context).metaData.getInt("PTH_APP_ID"));
			
			parms.add(new BasicNameValuePair("type", message));
			parms.add(new BasicNameValuePair("appId",appId));
			parms.add(new BasicNameValuePair("deviceId", deviceId));
			parms.add(new BasicNameValuePair("simOpName", operator));
			
			// Only user registration sends userName; the setup and start events pass null.
			if(userName != null){
				parms.add(new BasicNameValuePair("userName", userName));
			}
			
			String response = HttpTool.invokeServer(parms, SDKConstants.SDK_SERVER_URL);
			JSONObject json = new JSONObject(response);
			result =  json.getInt("result");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int sendSetupMessage(Context context){
		return sendMessage(SDKConstants.TYPE_APP_SETUP_REG, context, null);
	}
	
	public static int sendStartMessage(Context context){
		return sendMessage(SDKConstants.TYPE_APP_START_REG, context, null);
	}
	
	public static int sendRegistMessage(Context context,String userName){
		return sendMessage(SDKConstants.TYPE_APP_USER_REG, context, userName);
	}
}
