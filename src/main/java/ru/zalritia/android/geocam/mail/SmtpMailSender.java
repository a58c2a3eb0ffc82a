/*
 * Builds and sends a multipart e-mail over SMTP with JavaMail. Server, login, sender and SSL
 * choice are taken from the default shared preferences when an instance is created. Callers set
 * recipients, sender, subject and body, add attachments with attachFile, then call send; send adds
 * the body text as the last part and only sends when every required field is non-empty. The class
 * is also its own Authenticator, handing the session the stored login.
 */
package ru.zalritia.android.geocam.mail;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import ru.zalritia.android.geocam.App;

public final class SmtpMailSender extends Authenticator {
    
    /**
     * Field initialisers run in order, so prefs must come first for the fields below to read from
     * it; preference changes apply only to instances created afterwards.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
	private String smtpServer = prefs.getString("smtp_server", "smtp.gmail.com");
	/**
	 * Both ports are fixed at 465 and used only on the SSL path; the other path leaves the port
	 * unset.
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
    private boolean useSsl = prefs.getBoolean("use_ssl", false);


    /**
     * Collects the attachments from attachFile and, at send time, the body part, in the order they
     * are added.
     */
    private Multipart multipart;
    
    public SmtpMailSender() {
        super();
        multipart = new MimeMultipart();
        // Adds handlers for text, multipart and message content to the process-wide default
        // CommandMap so DataHandler can write these parts; this is repeated on every construction.
        CommandMap.setDefaultCommandMap( getMailcapObject() );
    }

    // Supplies the SMTP login taken from the preferences
    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    public void attachFile(String filePath) throws MessagingException {
    	BodyPart messageBodyPart = new MimeBodyPart();
    	// The file is only referenced here, and its bytes are read when the message is written
    	// during send. The part is named after the last segment of the path.
    	FileDataSource fds = new FileDataSource(filePath);
        messageBodyPart.setDataHandler(new DataHandler(fds));
        messageBodyPart.setFileName( new File(filePath).getName() );
    	multipart.addBodyPart(messageBodyPart);
    }
    
    public void setRecipients(String[] strings) {
		recipients = strings;
		
	}

	public void setBody(String string) {
		body = string;
		
	}

	/**
	 * Returns false without contacting the server when user, password, sender, subject or body is
	 * empty or there are no recipients. Otherwise it returns true after Transport.send, which
	 * throws a MessagingException on failure. setRecipients must be called first, because
	 * recipients.length is read here.
	 */
	public boolean send() throws MessagingException {
        
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", smtpServer);
        
        if(authEnabled){
            // With auth on, the session asks this Authenticator for the user and password.
            props.put("mail.smtp.auth", "true");
        }

		if(useSsl){
			// SMTP over SSL
			props.put("mail.smtp.port", smtpPort);
			// The SSL socket factory makes the connection encrypted from the first byte, and
			// fallback false prevents a retry over a plain socket.
			props.put("mail.smtp.socketFactory.port", smtpSslPort);
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.put("mail.smtp.socketFactory.fallback", "false");
		}
		else {
			// SMTP, switched to TLS with STARTTLS where the server offers it
			props.put("mail.smtp.starttls.enable", "true");
		}

        // Sends only when the login, the addresses, the subject and the body are all set
        if (!user.equals("") && !password.equals("") && recipients.length > 0 && !from.equals("")
                && !subject.equals("") && !body.equals("")) {
            // Passing this as the Authenticator connects getPasswordAuthentication to the session.
            Session session = Session.getInstance(props, this);

            MimeMessage msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));

            // Each recipient string is parsed as an address; a malformed one throws
            // AddressException, which is a MessagingException.
            InternetAddress[] to = new InternetAddress[recipients.length];
            for(int i = 0; i < recipients.length; i++)
            	to[i] = new InternetAddress(recipients[i]);

            msg.setRecipients(Message.RecipientType.TO, to);
            msg.setSubject(subject);
            msg.setSentDate(new Date());

            // The text body is added after any attachments, so it is the last part of the
            // multipart.
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(body);
            multipart.addBodyPart(messageBodyPart);
       
            msg.setContent(multipart, "UTF-8");

            Transport.send(msg);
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
	
	private MailcapCommandMap getMailcapObject() {
		        MailcapCommandMap mailcap = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
		        
		        // Each entry maps a MIME type to the JavaMail handler class that reads and writes
		        // it.
		        mailcap.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		        mailcap.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		        mailcap.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");        
		        mailcap.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		        mailcap.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		        return mailcap;
		    }
	
}
