/*
 * Gathers what the user types for a new contact before it is sent as an invitation.
 */
package com.pridalor.nm.model;

/**
 * A new contact to invite.
 */
public class InvitationItem {
    public String firstName;
    public String lastName;
    public String email;
    public String telephone;
    public String language;
}
