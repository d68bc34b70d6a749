/*
 * Firebase messaging service: it drops incoming messages when the user turned notifications off,
 * passes data payloads to HandsUtil, and on a new token registers it and sends it to the backend
 * only if it differs from the stored one.
 */
package com.maven.mavenflip.util;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.db.Repository;


	public class FirebaseService extends FirebaseMessagingService {

    @Override
	public void handleIntent(Intent intent) {
		// When notifications are off, the base service never processes the intent.
		if(((MavenFlipApp)getApplicationContext()).config.isReceiveNotifications()) {
			super.handleIntent(intent);
		}
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
		// Only messages with a non-empty data payload are handled; anything else is ignored.
		if (message.getData().size() > 0) {
			HandsUtil.receivedMessage(getApplicationContext(), message.getData());
			Log.d("Debug", "FirebaseService::onMessageReceived");
		}
    }
	public FirebaseService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

		@Override
		public void onNewToken(String token) {
			// The token is handed to HandsUtil first, then to the backend check.
			HandsUtil.registerRemote(getApplicationContext(), token);
			sendBackEnd(token);

		}


    public void sendBackEnd(String regId){
        try {
            PreferenceManager
                    .getDefaultSharedPreferences(this);

               if(regId != null){
            	   MavenFlipApp app = (MavenFlipApp) getApplicationContext();
            	   Repository datasourceReadonly = app.getDatasourceReadonly();
           		String token = datasourceReadonly.getConfig("REG_ID");
           		String deviceId =datasourceReadonly.getConfig("DEVICE_ID");
                   // Nothing is sent only when a device id exists and the stored REG_ID equals the
                   // new token; a changed token or a missing device id sends it again.
                   if(deviceId != null && !deviceId.isEmpty() && token != null && token.equals(regId)){
                       // Você já está registrado e já enviou o ID para o servidor,
                       // então sai.
                       Log.d("maven gcm", "TOKEN ja existia " + regId + " - " + deviceId);
                   }else{
                       Log.d("maven gcm", "Novo registro REG_ID " + regId);
                       app.sendRegistrationIdToBackend(regId);
           		
                       // The token is stored after the send call, so a send that throws leaves the
                       // old value and the next token retries.
                       datasourceReadonly.setConfig("REG_ID",regId);
                   }
               }
         
        } catch (Exception e) {
            // Any error is printed and logged, not rethrown, so token handling never crashes the
            // service.
            e.printStackTrace(System.out);
            Log.d("maven gcm", "ERRO RegistrationService onHandleIntent" + e.getMessage());
           
        }

    }
}
