/*
 * Callbacks a details screen uses to report an edited member, a new reminder by member id, or a
 * deletion.
 */
package com.pridalor.nm.view.prospects.listener;

import com.pridalor.nm.model.MemberItem;

import java.util.Calendar;

/**
 * Tells the prospect list what changed on the details screen.
 */
public interface MemberDetailsFragmentListener {

    void onMemberUpdated(MemberItem member);

    void onMemberUpdatedReminder(int memberId, Calendar reminder);

    void onMemberDeleted(MemberItem member);
}
