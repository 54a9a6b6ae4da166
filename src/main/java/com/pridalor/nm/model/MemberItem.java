/*
 * Holds one prospect as the server describes it and as the screens edit it. Gson fills the
 * annotated fields; setters change names, contact data, notes, state and the reminder; and the
 * whole item, two screen-computed history fields included, travels between screens as a Parcel.
 * The reminder is stored as text in UTC and converted through a fresh formatter on every get and
 * set, so callers deal only in Calendar objects. Equality and hash use memberId alone, so a list
 * or set treats an edited copy as the same member.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A member (prospect), filled by Gson and passed between screens as a Parcelable. Two items are
 * equal when their memberId is.
 */
public class MemberItem implements Parcelable {

    /**
     * The item's identity: equals and hashCode read only this.
     */
    @SerializedName("MemberId")
    private int memberId;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("Email")
    private String email;

    @SerializedName("Telephone")
    private String telephone;

    @SerializedName("Role")
    private int role;

    @SerializedName("Language")
    private String language;

    @SerializedName("Country")
    private String country;

    @SerializedName("Notes")
    private String notes;

    /**
     * The prospect state's value; -1 for none.
     */
    @SerializedName("ProspectState")
    private int state;

    /**
     * UTC "yyyy-MM-dd HH:mm", as MemberModifyMessage sends it; null for no reminder.
     */
    @SerializedName("ReminderScheduleDateTime")
    private String reminderScheduleDateTime;

    /**
     * The reminder as the screens print it.
     */
    @SerializedName("ReminderScheduleDateTimeStr")
    private String reminderScheduleDateTimeStr;

    /**
     * The event answer, read through Types.EventAttendingType.of; 0 for none.
     */
    @SerializedName("Attending")
    private int attending;

    @SerializedName("ShippingAddress")
    private String shippingAddress;

    /**
     * The latest history entry, as the screens print it.
     */
    @SerializedName("MemberHistoryText")
    private String memberHistoryText;

    @SerializedName("MemberHistoryStatus")
    private String memberHistoryStatusText;

    /**
     * transient keeps these two out of Gson, yet the Parcel code writes and reads them, so values
     * the screen sets survive passing the item to another screen.
     */
    private transient String memberHistoryDateText;
    private transient Date memberHistoryDateTime;

    /**
     * Builds a new formatter each time, because a SimpleDateFormat keeps mutable state and is not
     * safe to share across threads. Locale.US keeps the digits ASCII, and UTC fixes the zone of
     * the stored text.
     */
    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return(sdf);
    }

    /**
     * Reads in exactly writeToParcel's order, ending with the boxed Date; Gson does not use this
     * constructor.
     */
    protected MemberItem(Parcel in) {
        memberId = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        telephone = in.readString();
        role = in.readInt();
        language = in.readString();
        country = in.readString();
        notes = in.readString();
        state = in.readInt();
        reminderScheduleDateTime = in.readString();
        reminderScheduleDateTimeStr = in.readString();
        attending = in.readInt();
        shippingAddress = in.readString();
        memberHistoryText = in.readString();
        memberHistoryStatusText = in.readString();
        memberHistoryDateText = in.readString();
        // readValue returns what writeValue stored, either a Date or null, so the cast holds for
        // both.
        memberHistoryDateTime = (Date) in.readValue(null);
    }

    public static final Creator<MemberItem> CREATOR = new Creator<MemberItem>() {
        @Override
        public MemberItem createFromParcel(Parcel in) {
            return new MemberItem(in);
        }

        @Override
        public MemberItem[] newArray(int size) {
            return new MemberItem[size];
        }
    };

    public int getMemberId() {
        return(memberId);
    }

    public String getFirstName() {
        return(firstName);
    }

    public String getLastName() {
        return(lastName);
    }

    public String getEmail() {
        return(email);
    }

    public String getTelephone() {
        return(telephone);
    }

    public int getRole() {
        return(role);
    }

    public String getLanguage() {
        return(language);
    }

    public String getCountry() {
        return(country);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getNotes() {
        return(notes);
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getState() {
        return(state);
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * A new Calendar each call; null when there is no reminder or its text does not parse.
     */
    public Calendar getReminderScheduleDateTime() {
        if (reminderScheduleDateTime == null) {
            return(null);
        }
        try {
            // The Calendar uses the device's default zone but holds the same instant: a stored
            // time of 14:30 UTC reads back as 16:30 on a device whose zone is UTC+2.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(utcFormat().parse(reminderScheduleDateTime));
            return(calendar);
        } catch (ParseException e) {
            return(null);
        }
    }

    public void setReminderScheduleDateTime(Calendar reminder) {
        // The instant is written in UTC and to the minute, so a local 09:15:42 comes back from the
        // getter as 09:15:00, and null clears the reminder. The printed
        // reminderScheduleDateTimeStr is not touched here, so callers that change the reminder
        // must set it separately.
        reminderScheduleDateTime = reminder == null ? null : utcFormat().format(reminder.getTime());
    }

    public String getReminderScheduleDateTimeStr() {
        return(reminderScheduleDateTimeStr);
    }

    public void setReminderScheduleDateTimeStr(String text) {
        reminderScheduleDateTimeStr = text;
    }

    public int getAttendingInt() {
        return(attending);
    }

    public String getShippingAddress() {
        return(shippingAddress);
    }

    public void setMemberHistoryDateTime(Date dateTime) {
        memberHistoryDateTime = dateTime;
    }

    public void setMemberHistoryDateText(String text) {
        memberHistoryDateText = text;
    }

    public void setMemberHistoryStatusText(String text) {
        memberHistoryStatusText = text;
    }

    public void setMemberHistoryText(String text) {
        memberHistoryText = text;
    }

    @Override
    public boolean equals(Object o) {
        // Only memberId counts, so two items with the same id but different names are equal; null
        // or another type gives false.
        return(o instanceof MemberItem && ((MemberItem) o).memberId == memberId);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal items share the memberId and therefore the hash.
        return(memberId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor. The ints, the strings and the final Date must stay
        // aligned one for one, or every later field is read wrong.
        out.writeInt(memberId);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(email);
        out.writeString(telephone);
        out.writeInt(role);
        out.writeString(language);
        out.writeString(country);
        out.writeString(notes);
        out.writeInt(state);
        out.writeString(reminderScheduleDateTime);
        out.writeString(reminderScheduleDateTimeStr);
        out.writeInt(attending);
        out.writeString(shippingAddress);
        out.writeString(memberHistoryText);
        out.writeString(memberHistoryStatusText);
        out.writeString(memberHistoryDateText);
        out.writeValue(memberHistoryDateTime);
    }
}
