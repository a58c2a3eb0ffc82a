package ru.zalritia.android.geocam.mail;

import a.a.i;
import a.a.k;
import a.b.ag;
import a.b.b.g;
import a.b.b.l;
import a.b.b.m;
import a.b.b.o;
import a.b.c_2;
import a.b.d_2;
import a.b.n;
import a.b.r;
import a.b.x;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import ru.zalritia.android.geocam.App;

/**
 * Settings are read from the preferences once, when the instance is created. An existing instance
 * does not see later changes.
 */
public final class SmtpMailSender extends c_2 {
    
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
	private String smtpServer = prefs.getString("smtp_server", "smtp.gmail.com");
	/**
	 * Both ports are fixed at 465, whatever the use_ssl setting.
	 */
	private String smtpPort = "465";
	private String smtpSslPort = "465";
	private String user = prefs.getString("email_user", "");
	private String password = prefs.getString("email_pass", "");
    private String[] recipients;
    private String from = prefs.getString("email_user", "");
    private String subject = "";
    private String body = "";
    private boolean debugMode = false;
        
    private boolean authEnabled = true;
    /**
     * Off by default. In that case plain SMTP with STARTTLS is used.
     */
    private boolean useSsl = prefs.getBoolean("use_ssl", false);


    private a.b.o multipart;
    
    /**
     * The mailcap object and its handler entries are passed on once per instance, before any part
     * is built.
     */
    public SmtpMailSender() {
        super();
        multipart = new o();
        a.a.a_2.a( getMailcapObject() );
    }

    // Supplies the SMTP login taken from the preferences
    @Override
    public r a() {
        return new r(user, password);
    }

    /**
     * The part is named after the last element of the file path. Attachments keep the order in
     * which they are added.
     */
    public void attachFile(String filePath) throws n {
    	d_2 messageBodyPart = new l();
    	i fds = new i(filePath);
        messageBodyPart.a(new a.a.d_2(fds));
        messageBodyPart.a( new File(filePath).getName() );
    	multipart.a(messageBodyPart);
    }
    
    public void setRecipients(String[] strings) {
		recipients = strings;
		
	}

	public void setBody(String string) {
		body = string;
		
	}

	/**
	 * Returns false and sends nothing when the login, password, sender, subject or body is empty.
	 * The recipients must be set before this call.
	 */
	public boolean send() throws n {
        
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", smtpServer);
        
        if(authEnabled){
            props.put("mail.smtp.auth", "true");
        }

		if(useSsl){
			// SMTP over SSL
			props.put("mail.smtp.port", smtpPort);
			props.put("mail.smtp.socketFactory.port", smtpSslPort);
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			// With fallback off, a failed SSL connection is not retried as plain SMTP.
			props.put("mail.smtp.socketFactory.fallback", "false");
		}
		else {
			// SMTP, switched to TLS with STARTTLS where the server offers it
			props.put("mail.smtp.starttls.enable", "true");
		}

        // Sends only when the login, the addresses, the subject and the body are all set
        if (!user.equals("") && !password.equals("") && recipients.length > 0 && !from.equals("")
                && !subject.equals("") && !body.equals("")) {
            x session = x.a(props, this);

            m msg = new m(session);
            msg.a(new g(from));

            // One address object is made per recipient entry, in the order of the preference.
            g[] to = new g[recipients.length];
            for(int i = 0; i < recipients.length; i++)
            	to[i] = new g(recipients[i]);

            msg.a(a.b.b.n.a, to);
            msg.e(subject);
            msg.a(new Date());

            // Each call adds one more body part to the same multipart, after any attachments.
            d_2 messageBodyPart = new l();
            messageBodyPart.b(body);
            multipart.a(messageBodyPart);
       
            msg.a(multipart, "UTF-8");

            ag.a(msg);
            return true;
        }

        return false;
    }

    public void setSubject(String string) {
    	subject = string;
    	
    }

	public void setFrom(String from2) {
		from = from2;
		
	}
	
	/**
	 * Adds mailcap lines that map the text, multipart and message/rfc822 types to their handler
	 * classes.
	 */
	private k getMailcapObject() {
		        k mailcap = (k) a.a.a_2.a();
		        
		        mailcap.c("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		        mailcap.c("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		        mailcap.c("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");        
		        mailcap.c("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		        mailcap.c("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		        return mailcap;
		    }
	
}
