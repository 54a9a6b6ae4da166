/*
 * Collects, through setters, what a send screen needs of each member, with the event answer and
 * the check state kept as public fields.
 */
package com.pridalor.nm.model;

import java.util.Calendar;

/**
 * A member as a send screen lists it: who may receive an invite, their event answer, and whether
 * they are the one already chosen.
 */
public class MemberSendItem {

    /**
     * Null when the member gave no answer, as Types.EventAttendingType.of returns for 0.
     */
    public Types.EventAttendingType attending;
    public boolean checked;

    /**
     * -1 until setMemberId is called, the same "none" value that state uses below.
     */
    private int memberId = -1;
    private int role;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * -1 for no state, as in MemberItem.
     */
    private int state = -1;
    private String telephone;
    /**
     * Kept as the Calendar object handed in; the setter does not copy it.
     */
    private Calendar reminderScheduleDateTime;
    private String shippingAddress;

    public int getMemberId() {
        return(memberId);
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getFirstName() {
        return(firstName);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return(lastName);
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getState() {
        return(state);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setReminderScheduleDateTime(Calendar reminderScheduleDateTime) {
        this.reminderScheduleDateTime = reminderScheduleDateTime;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }
}
