/*
 * Mails either a given file or a GeoPhoto with a text report of its position, orientation and
 * comment. It uses SmtpMailSender, configured from the default shared preferences, and reports the
 * outcome as a status-bar notification. Both public methods first store the NotificationManager in
 * the shared static field and check connectivity, then build the sender, attach the file and send.
 * showNotification depends on that field being set by one of them first. Each failure kind,
 * including a send() that returns false, maps to its own notification text, and every notification
 * uses id 0, so a newer one replaces the previous one.
 */
package ru.zalritia.android.geocam.mail;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.io.File;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.GeoUtils;

public final class ReportFileSaver {
	
	/**
	 * Set at the start of sendFile and sendPhoto; showNotification reads it, so it can only be
	 * used after one of those has run.
	 */
	private static NotificationManager notificationManager;
	
	/**
	 * Mails the file at path as an attachment. A subject of exactly "default" is replaced by the
	 * defaultSubject string, and the file name is then appended, so subject "Report" with path
	 * /x/a.jpg gives "Report a.jpg".
	 */
	public static void sendFile (String path, String subject) {
		notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if ( isNetworkAvailable() ){
			
			if (subject.equals("default"))
				subject = App.getContext().getString(StringIds.defaultSubject);
        	SmtpMailSender sender = new SmtpMailSender();  
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
            // Recipients come from one comma-separated preference split only on commas, so
            // "a@x,b@y" becomes two addresses.
            sender.setRecipients( prefs.getString("email_to", "").split(",") );
        	sender.setFrom(prefs.getString("email_user", ""));
        	sender.setSubject(subject + " " + new File(path).getName());
        	// A single space keeps the body non-empty, since SmtpMailSender.send returns false
        	// without sending when the body is empty.
        	sender.setBody(" ");
        	try {
        		sender.attachFile(path);
        		// send() returns false when a required field such as user, password, sender or
        		// subject is empty; that case shows the not-sent text followed by the generic
        		// error on a new line.
        		if (sender.send())
        			showNotification(new File(path).getName(), App.getContext().getResources().getString(StringIds.mailSent),
        					android.R.drawable.stat_sys_upload_done);
        		else
        			showNotification(new File(path).getName(), App.getContext().getResources().getString(StringIds.mailNotSent) + "\n" +
        					App.getContext().getResources().getString(StringIds.mailError), android.R.drawable.stat_sys_warning);
        	}
        	catch (AuthenticationFailedException e) {
        		// AuthenticationFailedException and MailConnectException are subclasses of
        		// MessagingException, so they must stay caught before it to reach their own
        		// messages.
        		showNotification(new File(path).getName(), App.getContext().getResources().getString(StringIds.mailServerError),
        				android.R.drawable.stat_sys_warning);
        	}
        	catch (com.sun.mail.util.MailConnectException e) {
        		showNotification(new File(path).getName(), App.getContext().getResources().getString(StringIds.mailConnectionError),
        				android.R.drawable.stat_sys_warning);
        	}
        	catch (MessagingException e) {
        		// Any other mail error, for example a recipient string that cannot be parsed as an
        		// address, shows the combined message/connection text.
        		showNotification(new File(path).getName(), App.getContext().getResources().getString(StringIds.mailMessageError) + "/"
    					+ App.getContext().getResources().getString(StringIds.mailConnectionError), android.R.drawable.stat_sys_warning);
        	}
        	catch (Exception e) {
        		// Anything that is not a MessagingException falls back to the generic error text.
        		showNotification(new File(path).getName(), App.getContext().getResources().getString(StringIds.mailError),
        				android.R.drawable.stat_sys_warning);
        	}
		}
		else {
			// With no active network nothing is built or sent, and the empty name makes the title
			// just "E-mail ".
			showNotification("", App.getContext().getResources().getString(StringIds.noNetwork), android.R.drawable.stat_sys_warning);
		}
    }

	
	// Shows a status-bar notification about the e-mail result
	private static void showNotification(String name, String string, int ico) {
		// The title is "E-mail " plus the name, e.g. "E-mail a.jpg". It serves both as the ticker
		// text and as the custom layout's title, while string fills the layout's text view.
		String tickerText = "E-mail " + name;
		Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.icon = ico;
        notification.tickerText = tickerText;
        // The content is a custom RemoteViews layout, so the icon, title and text are each set on
        // its own view.
        RemoteViews contentView = new RemoteViews(App.getContext().getPackageName(), LayoutIds.notificationLayout);
        contentView.setImageViewResource(ViewIds.notificationIcon, ico);
        contentView.setTextViewText(ViewIds.notificationTitle, tickerText);
        contentView.setTextViewText(ViewIds.notificationText, string);
        notification.contentView = contentView;
        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(App.getContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = contentIntent;
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 0 makes each result replace the previous notification rather than stack.
        notificationManager.notify(0, notification);
	}
	
	
	/**
	 * Mails the photo at geophoto.path with a plain-text report as the body. The subject rule
	 * matches sendFile but appends geophoto.name instead of the file name.
	 */
	public static void sendPhoto(GeoPhoto geophoto, String subject) {
		notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if ( isNetworkAvailable() ){
			if (subject.equals("default"))
				subject = App.getContext().getString(StringIds.defaultSubject);
        	SmtpMailSender sender = new SmtpMailSender();  
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
            sender.setRecipients(prefs.getString("email_to", "").split(","));
        	sender.setFrom(prefs.getString("email_user", ""));
            sender.setSubject(subject + " " + geophoto.name);
            StringBuilder sb = new StringBuilder();
            // meters picks the unit for accuracy and altitude, and accString is the unit label
            // appended right after each of those numbers.
            boolean meters = true;
            String accString = App.getContext().getResources().getString(StringIds.unitMeters);
            // Any unit setting other than App.units switches the report to feet.
            if (!prefs.getString("meter_or_inch", App.units).equals(App.units)) {
            	meters = false;
            	accString = App.getContext().getResources().getString(StringIds.unitFeet);
            }
            sb.append(App.getContext().getString(StringIds.reportHeader)).append("\n\n");
            if (GeoUtils.isValidLocation(geophoto.lat, geophoto.lon)) {
            	// Accuracy is converted to feet when needed; 10 m gives about 32.808, and because
            	// the factor is a float, the printed double can carry extra float digits.
            	double realAcc = meters ? geophoto.acc : geophoto.acc * 3.28084f;
            	String latDMM = GeoUtils.formatCoordinates(geophoto.lat, geophoto.lon);
            	String lonDMM = GeoUtils.formatLongitude(geophoto.lon);
            	// When formatLongitude yields text, latitude and longitude go on separate labelled
            	// lines. Otherwise the formatCoordinates result is written alone on one line with
            	// no label.
            	if (lonDMM.length() > 0) {
	            	sb.append(App.getContext().getString(StringIds.latitudeLabel)).append(" ").append(latDMM).append(" ± ").append(realAcc).append(accString).append("\n");
					sb.append(App.getContext().getString(StringIds.longitudeLabel)).append(" ").append(lonDMM).append(" ± ").append(realAcc).append(accString).append("\n");
            	}else {
            		sb.append(" ").append(latDMM).append(" ± ").append(realAcc).append(accString).append("\n");
            	}
            	// An infinite or NaN altitude is shown as the bare label with no value.
            	if (Double.isInfinite(geophoto.alt) || Double.isNaN(geophoto.alt))
            		sb.append(App.getContext().getString(StringIds.altitudeLabel)).append("\n");
            	else {
            		// Altitude uses its own feet factor, so 100 m becomes about 328.08. The ±
            		// printed after it is the horizontal accuracy realAcc.
            		double alt = meters ? geophoto.alt : geophoto.alt * 3.2808399f;
					sb.append(App.getContext().getString(StringIds.altitudeLabel)).append(" ").append(alt).append("±").append(realAcc).append(accString).append("\n");
            	}
            }
            else {
            	// Without a valid fix, each position field is written as its label only, so the
            	// report keeps the same line layout.
            	sb.append(App.getContext().getString(StringIds.latitudeLabel)).append("\n");
            	sb.append(App.getContext().getString(StringIds.longitudeLabel)).append("\n");
            	sb.append(App.getContext().getString(StringIds.altitudeLabel)).append("\n");
            }
            
            sb.append(App.getContext().getString(StringIds.satellitesLabel)).append(" ").append(geophoto.sat).append("\n");
            // Orientation needs both arrays, each read at indexes 0 to 2 as azimuth, pitch and
            // roll with their accuracies in degrees. If either array is null, only the labels are
            // written.
            if (geophoto.or != null && geophoto.orAcc != null) {
				sb.append(App.getContext().getString(StringIds.azimuthLabel)).append(" ").append(geophoto.or[0]).append(" ± ").append(geophoto.orAcc[0]).append("˚\n");
				sb.append(App.getContext().getString(StringIds.pitchLabel)).append(" ").append(geophoto.or[1]).append(" ± ").append(geophoto.orAcc[1]).append("˚\n");				
				sb.append(App.getContext().getString(StringIds.rollLabel)).append(" ").append(geophoto.or[2]).append(" ± ").append(geophoto.orAcc[2]).append("˚\n\n");
            }
            else {
            	sb.append(App.getContext().getString(StringIds.azimuthLabel)).append("\n");
            	sb.append(App.getContext().getString(StringIds.pitchLabel)).append("\n");
            	sb.append(App.getContext().getString(StringIds.rollLabel)).append("\n\n");
            }
            
            // The user point section appears only for a valid uLat/uLon. It uses the same
            // labelled-or-single-line choice as the photo position, without accuracy.
            if (GeoUtils.isValidLocation(geophoto.uLat, geophoto.uLon)) {
            	sb.append(App.getContext().getString(StringIds.userPointHeader)).append("\n");
            	String uLatDMM = GeoUtils.formatLongitude(geophoto.uLon);
            	if (uLatDMM.length() > 0) {
            		sb.append(App.getContext().getString(StringIds.latitudeLabel)).append(" ").append(GeoUtils.formatCoordinates(geophoto.uLat, geophoto.uLon)).append("\n");
            		sb.append(App.getContext().getString(StringIds.longitudeLabel)).append(" ").append(uLatDMM).append("\n");
            	}else {
            		sb.append(" ").append(GeoUtils.formatCoordinates(geophoto.uLat, geophoto.uLon)).append("\n");
            	}
            	sb.append(App.getContext().getString(StringIds.azimuthLabel)).append(" ").append(geophoto.uAz).append("˚\n");
            }
            // A null comment still writes the label and colon, so the report always ends with a
            // comment line.
            if (geophoto.comment != null)
            	sb.append(App.getContext().getString(StringIds.commentLabel)).append(": ").append(geophoto.comment).append("\n");
            else
            	sb.append(App.getContext().getString(StringIds.commentLabel)).append(":\n");
            sender.setBody(sb.toString());
            
            
            
            
            try {
        		// The photo file goes in as the attachment, and send() then adds the report text
        		// as a further body part.
        		sender.attachFile(geophoto.path);
        		
        		// Unlike sendFile, a false return here shows only the generic error text.
        		if (sender.send())
        			showNotification(geophoto.name, App.getContext().getResources().getString(StringIds.mailSent),
        					android.R.drawable.stat_sys_upload_done);
        		else
        			showNotification(geophoto.name, App.getContext().getResources().getString(StringIds.mailError),
        					android.R.drawable.stat_sys_warning);
        	}
        	catch (AuthenticationFailedException e) {
        		showNotification(geophoto.name, App.getContext().getResources().getString(StringIds.mailServerError),
        				android.R.drawable.stat_sys_warning);
        	}
        	catch (com.sun.mail.util.MailConnectException e) {
        		showNotification(geophoto.name, App.getContext().getResources().getString(StringIds.mailConnectionError),
        				android.R.drawable.stat_sys_warning);
        	}
        	catch (MessagingException e) {
        		showNotification(geophoto.name, App.getContext().getResources().getString(StringIds.mailMessageError) + "/"
    					+ App.getContext().getResources().getString(StringIds.mailConnectionError), android.R.drawable.stat_sys_warning);
        	}
        	catch (Exception e) {
        		showNotification(geophoto.name, App.getContext().getResources().getString(StringIds.mailError),
        				android.R.drawable.stat_sys_warning);
        	}
        	
            
		}
		else {
			showNotification("", App.getContext().getResources().getString(StringIds.noNetwork),
					android.R.drawable.stat_sys_warning);
			
		}
	}
	
	/**
	 * Treats the network as available when the active one is connected or still connecting, and
	 * returns false when there is no active network.
	 */
	private static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null ? activeNetworkInfo.isConnectedOrConnecting() : false;
    }
	
} // class
