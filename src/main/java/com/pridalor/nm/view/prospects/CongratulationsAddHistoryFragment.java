/*
 * Reuses the congratulation screen and changes only its message.
 */
package com.pridalor.nm.view.prospects;

import com.pridalor.nm.R;
import com.pridalor.nm.model.MemberItem;

/**
 * Shown the first time the user adds a history entry to a prospect; OK goes back.
 */
public class CongratulationsAddHistoryFragment extends CongratulationProspectFragment {

    public static CongratulationsAddHistoryFragment newInstance(MemberItem member) {
        return(withMember(new CongratulationsAddHistoryFragment(), member));
    }

    @Override
    protected int messageRes() {
        // This message also receives the prospect's first name, so it needs one string
        // placeholder.
        return(R.string.PROSPECT_CONGRATULATION_HISTORY_MSG);
    }
}
