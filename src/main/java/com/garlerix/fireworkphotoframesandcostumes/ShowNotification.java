/*
 * Posts a notification that opens MainActivity. Its text is picked at random from a Thai or
 * English string array, depending on the device country. The service then stops itself inside
 * onCreate.
 */
package com.garlerix.fireworkphotoframesandcostumes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Random;

/**
 * Posts one notification from onCreate, then stops itself. Binding is not supported.
 */
public class ShowNotification extends Service {
	 	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		 
		// get suitable message
		
		
		Intent contentIntent = new Intent(this, MainActivity.class);
		
		
		NotificationManager notificationManager 
		= (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
		
		String [] messages;
        // Only the country code TH selects the Thai array; every other country, or an empty code,
        // uses the English one.
        if(getResources().getConfiguration().locale.getCountry().equals("TH"))
		{
        	messages = getResources().getStringArray(R.array.noti_TH);
		}
        else
        {
        	messages = getResources().getStringArray(R.array.noti_EN);
        }
		 
		 Random random = new Random();
		 // nextInt can return a negative number, so the remainder can be negative too. For
		 // example, -7 % 5 = -2 fails the range check, and index 0 is used instead, which makes
		 // the first message more likely than the others.
		 int randomIndex = random.nextInt()%messages.length;
		 int messageIndex = 0;
		 if(randomIndex>=0 && randomIndex<messages.length)
			 messageIndex = randomIndex;
		 
         String message = messages[messageIndex];
        
        // build notification
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
        nBuilder.setAutoCancel(true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates it each
        // time.
        nBuilder.setContentIntent(PendingIntent.getActivity(this,0, contentIntent,
 		        PendingIntent.FLAG_UPDATE_CURRENT));
        nBuilder.setContentText(message);
        nBuilder.setContentTitle(message);
        nBuilder.setDefaults(Notification.DEFAULT_ALL);
        nBuilder.setSmallIcon(R.drawable.ic_launcher);
        nBuilder.setTicker("ticker message");
        nBuilder.setWhen(System.currentTimeMillis());
      
        // Because the id is fixed, each new notification replaces the previous one instead of
        // stacking.
        int id = 100;
        // Builds the notification and issues it.
        notificationManager.notify(id, nBuilder.getNotification());   
		
        Log.i("ShowNotification","Notification created");
        
        // The service stops as soon as the notification is posted.
        stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	
}
