package com.pridalor.nm.view.medias;

import android.os.Bundle;

import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.view.ExtFragment;

/**
 * The media library screen.
 */
public class MediaGridFragment extends ExtFragment {

    /** Told when the screen closes, so that its opener can refresh. */
    public interface MediaGridFragmentListener {
        void onClose();
    }

    private MediaGridFragmentListener listener;

    public static MediaGridFragment newInstance(String categoryId, String parentCategoryId, String title, String subTitle, MemberItem member, boolean shareMode) {
        MediaGridFragment fragment = new MediaGridFragment();
        Bundle args = new Bundle();
        args.putString("CATEGORY_ID", categoryId);
        args.putString("PARENT_CATEGORY_ID", parentCategoryId);
        args.putString("TITLE", title);
        args.putString("SUB_TITLE", subTitle);
        args.putParcelable("MEMBER", member);
        args.putBoolean("SHARE_MODE", shareMode);
        fragment.setArguments(args);
        return(fragment);
    }

    public void setListener(MediaGridFragmentListener listener) {
        this.listener = listener;
    }
}
