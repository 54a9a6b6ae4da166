/*
 * Callbacks an edit screen uses to report a saved member with the server's text, a reminder set by
 * member id, or a deletion.
 */
package com.pridalor.nm.view.prospects.listener;

import com.pridalor.nm.model.MemberItem;

import java.util.Calendar;

/**
 * Tells the details screen what the edit screen saved; msg is the server's text, if any.
 */
public interface MemberEditFragmentListener {

    void onMemberUpdated(MemberItem member, String msg);

    void onMemberUpdatedReminder(int memberId, Calendar reminder);

    void onMemberDeleted(MemberItem member);
}
