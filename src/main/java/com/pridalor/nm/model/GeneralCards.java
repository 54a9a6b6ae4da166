/*
 * Describes how a task list is drawn, as the server sends it. Gson fills the fields from the JSON
 * keys named in the annotations, and the screens read them only through getters, since nothing
 * sets them later. To hand the look to another screen, writeToParcel flattens it, with the three
 * buttons as nested IconCard parcels that each carry their own Label, and the CREATOR rebuilds it
 * through the protected constructor. Both sides walk the fields in one fixed order, so that order
 * is the parcel's real format.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The look the server gives a task list (My Day, a challenge's tasks): the three action buttons,
 * the row icons, the empty list, filled by Gson and passed between screens as a Parcelable.
 */
public class GeneralCards implements Parcelable {

    /**
     * Any key the JSON lacks leaves its field null, or 0 for progressOpacity.
     */
    @SerializedName("IconComplete")
    private IconCard iconComplete;

    @SerializedName("IconDelete")
    private IconCard iconDelete;

    @SerializedName("IconRestore")
    private IconCard iconRestore;

    @SerializedName("IconRestoreInRow")
    private String iconRestoreInRow;

    @SerializedName("IconExpand")
    private String iconExpand;

    @SerializedName("IconCollapse")
    private String iconCollapse;

    @SerializedName("EmptyListIcon")
    private String emptyListIcon;

    @SerializedName("EmptyListText")
    private String emptyListText;

    /**
     * Opacity in percent of a challenge's badge while it is not earned.
     */
    @SerializedName("ProgressOpacity")
    private int progressOpacity;

    /**
     * Only the CREATOR calls this; Gson builds instances without it. It must read the fields in
     * exactly the order writeToParcel writes them: three parcelables, five strings, one int. A
     * Parcel has no field names, so a swap would put one value into another field.
     */
    protected GeneralCards(Parcel in) {
        // Each nested card is read with IconCard's class loader so the parcel can find its
        // CREATOR; a card written as null comes back null.
        iconComplete = in.readParcelable(IconCard.class.getClassLoader());
        iconDelete = in.readParcelable(IconCard.class.getClassLoader());
        iconRestore = in.readParcelable(IconCard.class.getClassLoader());
        iconRestoreInRow = in.readString();
        iconExpand = in.readString();
        iconCollapse = in.readString();
        emptyListIcon = in.readString();
        emptyListText = in.readString();
        progressOpacity = in.readInt();
    }

    /**
     * Lets Android rebuild a GeneralCards from a Parcel; newArray gives typed arrays for parcelled
     * lists.
     */
    public static final Creator<GeneralCards> CREATOR = new Creator<GeneralCards>() {
        @Override
        public GeneralCards createFromParcel(Parcel in) {
            return new GeneralCards(in);
        }

        @Override
        public GeneralCards[] newArray(int size) {
            return new GeneralCards[size];
        }
    };

    public IconCard getIconComplete() {
        return(iconComplete);
    }

    public IconCard getIconDelete() {
        return(iconDelete);
    }

    public IconCard getIconRestore() {
        return(iconRestore);
    }

    public String getIconRestoreInRow() {
        return(iconRestoreInRow);
    }

    public String getIconExpand() {
        return(iconExpand);
    }

    public String getIconCollapse() {
        return(iconCollapse);
    }

    public String getEmptyListIcon() {
        return(emptyListIcon);
    }

    public String getEmptyListText() {
        return(emptyListText);
    }

    public int getProgressOpacity() {
        return(progressOpacity);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written in the same order that the Parcel constructor reads; a new field must be added
        // at the same place in both.
        out.writeParcelable(iconComplete, flags);
        out.writeParcelable(iconDelete, flags);
        out.writeParcelable(iconRestore, flags);
        out.writeString(iconRestoreInRow);
        out.writeString(iconExpand);
        out.writeString(iconCollapse);
        out.writeString(emptyListIcon);
        out.writeString(emptyListText);
        out.writeInt(progressOpacity);
    }

    /**
     * One action button: its icon URL, its colours as "#RRGGBB" and its label.
     */
    public static class IconCard implements Parcelable {

        @SerializedName("Icon")
        private String icon;

        @SerializedName("Color")
        private String color;

        @SerializedName("TextColor")
        private String textColor;

        @SerializedName("Label")
        private Label label;

        /**
         * Reads icon, color and textColor, then the label, matching IconCard's writeToParcel; the
         * label is read with Label's class loader and may be null.
         */
        protected IconCard(Parcel in) {
            icon = in.readString();
            color = in.readString();
            textColor = in.readString();
            label = in.readParcelable(Label.class.getClassLoader());
        }

        public static final Creator<IconCard> CREATOR = new Creator<IconCard>() {
            @Override
            public IconCard createFromParcel(Parcel in) {
                return new IconCard(in);
            }

            @Override
            public IconCard[] newArray(int size) {
                return new IconCard[size];
            }
        };

        public String getIcon() {
            return(icon);
        }

        public String getColor() {
            return(color);
        }

        public String getTextColor() {
            return(textColor);
        }

        public Label getLabel() {
            return(label);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Same order as IconCard's Parcel constructor, with the label last.
            out.writeString(icon);
            out.writeString(color);
            out.writeString(textColor);
            out.writeParcelable(label, flags);
        }
    }

    /**
     * A text the server gives already translated; Key is the shown text.
     */
    public static class Label implements Parcelable {

        @SerializedName("Key")
        private String key;

        /**
         * A Label parcels as its one string, null included.
         */
        protected Label(Parcel in) {
            key = in.readString();
        }

        public static final Creator<Label> CREATOR = new Creator<Label>() {
            @Override
            public Label createFromParcel(Parcel in) {
                return new Label(in);
            }

            @Override
            public Label[] newArray(int size) {
                return new Label[size];
            }
        };

        public String getKey() {
            return(key);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(key);
        }
    }
}
