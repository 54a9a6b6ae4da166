/*
 * Callbacks the recipient sheet uses to report the picked member and each further page it
 * requests.
 */
package com.pridalor.nm.view.send.listener;

import com.pridalor.nm.model.LazyModel;
import com.pridalor.nm.model.MemberSendItem;

/**
 * Told by the recipient sheet which member was picked, and of each next page it asks for.
 */
public interface OnCustomBottomSheetListDialogFragmentListener {

    void onItemClicked(MemberSendItem item);

    void onFilter(LazyModel lazyModel);
}
