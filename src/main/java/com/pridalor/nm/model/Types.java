/*
 * Gathers the enums the screens share. Most carry the int the server uses, and their static of
 * methods turn a received int back into a constant by scanning values(), falling back to a default
 * or to null as each enum states. Some also hold string and colour resource ids, which are
 * resolved against a Context when shown.
 */
package com.pridalor.nm.model;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.util.LocStringUtil;

/**
 * The app's enumerations, each with the int value that the server uses.
 */
public class Types {

    public enum RoleType {
        NONE(0), DISTRIBUTOR(1), CUSTOMER(2);

        private final int value;

        RoleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return(value);
        }

        /**
         * An unknown value gives NONE, never null.
         */
        public static RoleType of(int value) {
            // A linear scan over the few constants: for example, of(2) gives CUSTOMER, and of(7)
            // falls through to NONE.
            for (RoleType type : values()) {
                if (type.value == value) {
                    return(type);
                }
            }
            return(NONE);
        }
    }

    /**
     * A task's (alert's) status. An unknown value gives UNREAD, never null.
     */
    public enum AlertStatusType {
        UNREAD(1), COMPLETED(2), DELETED(3);

        private final int value;

        AlertStatusType(int value) {
            this.value = value;
        }

        public int getValue() {
            return(value);
        }

        /**
         * of(2) gives COMPLETED, while 0 or 9 fall back to UNREAD, so a bad value reads as an
         * unread task.
         */
        public static AlertStatusType of(int value) {
            for (AlertStatusType type : values()) {
                if (type.value == value) {
                    return(type);
                }
            }
            return(UNREAD);
        }
    }

    /**
     * Task category filter; ALL (0) means no filter.
     */
    public enum AlertFilterType {
        ALL(0);

        private final int value;

        AlertFilterType(int value) {
            this.value = value;
        }

        public int getValue() {
            return(value);
        }
    }

    /**
     * A three-way call helper's status. An unknown value gives null.
     */
    public enum HelperStatusType {
        PENDING(0), ACCEPTED(1);

        private final int value;

        HelperStatusType(int value) {
            this.value = value;
        }

        /**
         * of(0) gives PENDING and of(1) gives ACCEPTED; callers must handle null for anything
         * else.
         */
        public static HelperStatusType of(int value) {
            for (HelperStatusType type : values()) {
                if (type.value == value) {
                    return(type);
                }
            }
            return(null);
        }
    }

    /**
     * Unlike the enums above, it has no int value; only its constants' names and order identify
     * it.
     */
    public enum ThreeWayCallFilterType {
        ALL, ACTIVE, PENDING
    }

    /**
     * How a YouTube video is played; getString() is the form passed between screens.
     */
    public enum YouTubePlayerType {
        YOUTUBE_PLAYER_EXT_APP, YOUTUBE_PLAYER_EXT_HTML, YOUTUBE_PLAYER_INT_HTML, YOUTUBE_PLAYER_API;

        /**
         * name() gives, for example, "YOUTUBE_PLAYER_API", and valueOf on that text gives back the
         * constant.
         */
        public String getString() {
            return(name());
        }
    }

    /**
     * Whom a send screen lists: EVENT lists an event's invitees, MEMBERS the prospects.
     */
    public enum SendType {
        MEMBERS, EVENT
    }

    /**
     * Member list sort; the server gets value + 1. MEMBER_SORT_MAX_VALUE is the number of sorts,
     * not a sort. An unknown value gives MEMBER_SORT_LAST_NAME.
     */
    public enum MemberSortType {
        MEMBER_SORT_LAST_NAME(0, R.string.SORT_LAST_NAME_LBL_TAG),
        MEMBER_SORT_ACTIVITY(1, R.string.SORT_ACTIVITY_LBL_TAG),
        MEMBER_SORT_MAX_VALUE(2, 0);

        private final int value;
        private final int label;

        MemberSortType(int value, int label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() {
            return(value);
        }

        /**
         * Looks up the label's string resource through LocStringUtil with the given Context.
         */
        public String getString(Context context) {
            return(LocStringUtil.getString(context, label));
        }

        /**
         * of(1) gives MEMBER_SORT_ACTIVITY, while of(2) returns MEMBER_SORT_MAX_VALUE since its
         * value matches; any other value gives MEMBER_SORT_LAST_NAME.
         */
        public static MemberSortType of(int value) {
            for (MemberSortType type : values()) {
                if (type.value == value) {
                    return(type);
                }
            }
            return(MEMBER_SORT_LAST_NAME);
        }
    }

    /**
     * An event invitee's answer. of() gives null when the member has none (0 or unknown).
     */
    public enum EventAttendingType {
        YES(1, R.string.ATTENDING_YES_LBL_TAG, R.color.attending_yes),
        NO(2, R.string.ATTENDING_NO_LBL_TAG, R.color.attending_no),
        MAYBE(3, R.string.ATTENDING_MAYBE_LBL_TAG, R.color.attending_maybe);

        private final int value;
        private final int label;
        private final int color;

        /**
         * label and color are resource ids, turned into text and an int colour only when a Context
         * is given.
         */
        EventAttendingType(int value, int label, int color) {
            this.value = value;
            this.label = label;
            this.color = color;
        }

        public String toString(Context context) {
            return(LocStringUtil.getString(context, label));
        }

        /**
         * ContextCompat resolves the colour resource for the Context's theme and API level.
         */
        public int getColor(Context context) {
            return(ContextCompat.getColor(context, color));
        }

        /**
         * of(3) gives MAYBE, while of(0) and any value outside 1 to 3 give null, so callers must
         * check before calling toString or getColor.
         */
        public static EventAttendingType of(int value) {
            for (EventAttendingType type : values()) {
                if (type.value == value) {
                    return(type);
                }
            }
            return(null);
        }
    }
}
