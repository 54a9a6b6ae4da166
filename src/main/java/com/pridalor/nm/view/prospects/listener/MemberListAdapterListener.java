/*
 * The single callback through which a row reports which member, at which position, needs which of
 * the listed actions.
 */
package com.pridalor.nm.view.prospects.listener;

import com.pridalor.nm.model.MemberItem;

/**
 * What a row of the prospect list asks its screen to do.
 */
public interface MemberListAdapterListener {

    enum MemberActions {
        DELETE_MEMBER,
        SHOW_DETAILS,
        SHOW_SHARE,
        CHECK,
        SET_FOLLOW_UP,
        CHANGE_STATE,
        CHANGED_SELECTED_POS
    }

    void onMember(MemberItem member, int position, MemberActions action);
}
