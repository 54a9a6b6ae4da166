/*
 * Gson fills this reply from the annotated keys, and one class serves both kinds of reply. A
 * member-list reply fills members at the top level, while an invitees reply nests its page under
 * Event. Keys a reply leaves out stay null or 0, so a caller reads the list from whichever place
 * its request fills and checks the lookups for null. The getters hand out the lists themselves
 * rather than copies.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.HistoryItemAdd;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;

import java.util.ArrayList;

/**
 * Reply to the member list (9) and to an event's invitees (33): one page of members, their
 * total, and the lookups that the prospect screens use.
 */
public class MembersResponse {

    /**
     * The count of all matching members on the server, held as a long. It is not the size of this
     * page and can exceed members' size.
     */
    @SerializedName("TotalMembers")
    private long totalMembers;

    @SerializedName("Members")
    private ArrayList<MemberItem> members;

    /**
     * Kept as the server's int rather than a boolean, so callers compare the value themselves.
     */
    @SerializedName("ShowProspectTransparency")
    private int showProspectTransparency;

    @SerializedName("FlagBaseUrl")
    private String flagBaseUrl;

    @SerializedName("ProspectStates")
    private ArrayList<ProspectState> prospectStates;

    @SerializedName("Countries")
    private ArrayList<Countries> countries;

    @SerializedName("Languages")
    private ArrayList<Language> languages;

    @SerializedName("AddHistories")
    private ArrayList<HistoryItemAdd> addHistories;

    /**
     * Null whenever the Event key is absent from the reply.
     */
    @SerializedName("Event")
    private EventItem event;

    /** The event of an invitees reply (33) with one page of its invitees. */
    public static class EventItem {
        @SerializedName("Members")
        private ArrayList<MemberItem> members;

        public ArrayList<MemberItem> getMembers() {
            return(members);
        }
    }

    public long getTotalMembers() {
        return(totalMembers);
    }

    public ArrayList<MemberItem> getMembers() {
        return(members);
    }

    public int getShowProspectTransparency() {
        return(showProspectTransparency);
    }

    public String getFlagBaseUrl() {
        return(flagBaseUrl);
    }

    public ArrayList<ProspectState> getProspectStates() {
        return(prospectStates);
    }

    public ArrayList<Countries> getCountries() {
        return(countries);
    }

    public ArrayList<Language> getLanguages() {
        return(languages);
    }

    public ArrayList<HistoryItemAdd> getAddHistories() {
        return(addHistories);
    }

    public EventItem getEvent() {
        return(event);
    }
}
