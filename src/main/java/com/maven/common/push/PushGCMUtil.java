/*
 * Static bridge between push-messaging callbacks and the application object. registerListener
 * caches the application, and onDeviceRegisted and tratarOpenPush read it, so registration has to
 * happen first. A new registration id is checked against the REG_ID config value, and only a
 * changed id is stored and sent to the backend. A pending URL held on the application is passed to
 * the caller once and then cleared.
 */
package com.maven.common.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.db.Repository;

public class PushGCMUtil {

    private static MavenFlipApp App;



    /**
     * Only the first call stores the application; later calls keep it until unregisterListener
     * sets it back to null.
     */
    public static void registerListener(Context context){
        if(App==null) App=(MavenFlipApp)context.getApplicationContext();
    }

    public static void unregisterListener(Context context){
        App = null;
    }

    public static void onDeviceRegisted(String regId){
        if(regId!=null){
            Log.d("maven gcm","onDeviceRegisted");

            Repository datasource = App.getDatasourceWrite();

            String currentRegId=datasource.getConfig("REG_ID");

            // A null stored value counts as a change, so the first registration is always saved
            // and sent.
            if(currentRegId==null || !currentRegId.equals(regId)){
                datasource.setConfig("REG_ID",regId);
                String msg = "Novo registro REG_ID " + regId;

                Log.d("maven gcm", msg);

                App.sendRegistrationIdToBackend(regId);
            }
        }else{
            Log.d("maven gcm", "on device registered");
        }
    }

    public static void tratarOpenPush(PushGCMOpenAction action){
        if(App!=null && App.openUrlFromPush!=null && !App.openUrlFromPush.isEmpty()){
            Log.d("maven","tratarOpenPush - "+App.openUrlFromPush);
            action.openUrl(App.openUrlFromPush);
            // Resetting it to empty sends the next call down the otherwise branch, so each pushed
            // URL opens only once.
            App.openUrlFromPush="";
        }else{
            action.otherwise();
        }
    }

    public static void onMessage(String message, Bundle data){
        Log.d("maven gcm","OnMesssage "+message+"-"+data);
    }

    public static void onPlayServiceError(){
        Log.d("maven gcm","onPlayServiceError ");
    }
}
