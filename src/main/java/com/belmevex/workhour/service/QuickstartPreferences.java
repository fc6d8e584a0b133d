package com.belmevex.workhour.service;

/**
 * MESSAGE_COMPLETE is the action carried by the service's other-message broadcast.
 */
public class QuickstartPreferences {
    public static final String REGISTRATION_COMPLETE = "RegistrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "SentTokenToServer";
    public static final String MESSAGE_COMPLETE = "MessageComplete";
}
