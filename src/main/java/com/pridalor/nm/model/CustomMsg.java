/*
 * Carries an invite's wording as the user changed it: one text for SMS and two for email.
 */
package com.pridalor.nm.model;

/**
 * A custom invite text: the SMS text, and the email's subject and content.
 */
public class CustomMsg {
    public String textMsg;
    public String emailSubject;
    public String emailContent;
}
