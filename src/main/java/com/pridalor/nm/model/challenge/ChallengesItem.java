/*
 * Holds one challenge record that Gson fills from the JSON keys named in the SerializedName
 * annotations and that Android passes between components as a Parcelable. The Parcel constructor
 * and writeToParcel must list the fields in the same order and with the same read and write types,
 * because a Parcel is a plain sequence with no field names. CREATOR is how the framework rebuilds
 * an instance from a Parcel, and the copy constructor builds a second object from an existing one
 * through its getters. Only the dates, the description and the two task counts can be changed
 * after creation.
 */
package com.pridalor.nm.model.challenge;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.HistoryItem;
import com.pridalor.nm.model.Tasks;

import java.util.ArrayList;

public class ChallengesItem implements Parcelable {

    /**
     * Each annotation gives the exact JSON key Gson reads; renaming the Java field is safe, but
     * changing the annotation string breaks parsing of server replies.
     */
    @SerializedName("CategoryId")
    private int categoryId;

    @SerializedName("Tasks")
    private ArrayList<Tasks> tasks;

    @SerializedName("ThumbnailUrl")
    private String thumbnailUrl;

    /**
     * Width and height are kept as text exactly as received, so any numeric use must parse them
     * first.
     */
    @SerializedName("ThumbnailWidth")
    private String thumbnailWidth;

    @SerializedName("ChallengeId")
    private int challengeId;

    @SerializedName("PostUrl")
    private String postUrl;

    @SerializedName("Name")
    private String name;

    @SerializedName("Sequence")
    private String sequence;

    @SerializedName("History")
    private ArrayList<HistoryItem> history;

    @SerializedName("ThumbnailHeight")
    private String thumbnailHeight;

    @SerializedName("Language")
    private String language;

    @SerializedName("Country")
    private String country;

    @SerializedName("TotalTasks")
    private int totalTasks;

    @SerializedName("CompletedTasks")
    private int completedTasks;

    @SerializedName("PostMessage")
    private String postMessage;

    @SerializedName("ExpirationDate")
    private String expirationDate;

    @SerializedName("EarnedOnDate")
    private String earnedOnDate;

    @SerializedName("Description")
    private String description;

    /**
     * Read-only outside this class: it has a getter but no setter, and it is the last value in the
     * Parcel layout.
     */
    @SerializedName("ChallengeCompleted")
    private int challengeCompleted;


    /**
     * Reads the values in exactly the order writeToParcel wrote them; adding a field means
     * inserting a read here at the same position as its write, or every later field is read from
     * the wrong slot. A list written as null by writeTypedList comes back as null from
     * createTypedArrayList.
     */
    protected ChallengesItem(Parcel in) {
        categoryId = in.readInt();
        tasks = in.createTypedArrayList(Tasks.CREATOR);
        thumbnailUrl = in.readString();
        thumbnailWidth = in.readString();
        challengeId = in.readInt();
        postUrl = in.readString();
        name = in.readString();
        sequence = in.readString();
        history = in.createTypedArrayList(HistoryItem.CREATOR);
        thumbnailHeight = in.readString();
        language = in.readString();
        country = in.readString();
        totalTasks = in.readInt();
        completedTasks = in.readInt();
        postMessage = in.readString();
        expirationDate = in.readString();
        earnedOnDate = in.readString();
        description = in.readString();
        challengeCompleted = in.readInt();
    }

    /**
     * Parcelable requires a public static field with this exact name; the framework looks it up to
     * unmarshal the object.
     */
    public static final Creator<ChallengesItem> CREATOR = new Creator<ChallengesItem>() {
        @Override
        public ChallengesItem createFromParcel(Parcel in) {
            return new ChallengesItem(in);
        }

        @Override
        public ChallengesItem[] newArray(int size) {
            // Returns an array of nulls with the requested length, which the framework fills
            // itself.
            return new ChallengesItem[size];
        }
    };


    public int getCategoryId() {
        return(categoryId);
    }


    public ArrayList<Tasks> getTasks() {
        return(tasks);
    }


    public String getThumbnailUrl() {
        return(thumbnailUrl);
    }


    public String getThumbnailWidth() {
        return(thumbnailWidth);
    }


    public int getChallengeId() {
        return(challengeId);
    }


    public String getPostUrl() {
        return(postUrl);
    }


    public int getTotalTasks() {
        return(totalTasks);
    }


    public String getName() {
        return(name);
    }


    public String getSequence() {
        return(sequence);
    }


    public ArrayList<HistoryItem> getHistory() {
        return(history);
    }


    public String getThumbnailHeight() {
        return(thumbnailHeight);
    }


    public String getLanguage() {
        return(language);
    }


    public String getCountry() {
        return(country);
    }


    public int getCompletedTasks() {
        return(completedTasks);
    }


    public String getPostMessage() {
        return(postMessage);
    }


    public String getExpirationDate() {
        return(expirationDate);
    }


    /**
     * The date setters store the string unchanged, so callers decide its format.
     */
    public void setExpirationDate(String newDate) {
        expirationDate = newDate;
    }


    public String getEarnedOnDate() {
        return(earnedOnDate);
    }


    public void setEarnedOnDate(String newDate) {
        earnedOnDate = newDate;
    }


    public String getDescription() {
        return(description);
    }


    public void setDescription(String description) {
        this.description = description;
    }


    @Override
    public int describeContents() {
        // Zero means the Parcel carries no file descriptors.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(categoryId);
        // writeTypedList calls each element's own writeToParcel, so Tasks and HistoryItem must
        // also be Parcelable with a CREATOR, as the constructor's reads assume.
        out.writeTypedList(tasks);
        out.writeString(thumbnailUrl);
        out.writeString(thumbnailWidth);
        out.writeInt(challengeId);
        out.writeString(postUrl);
        out.writeString(name);
        out.writeString(sequence);
        out.writeTypedList(history);
        out.writeString(thumbnailHeight);
        out.writeString(language);
        out.writeString(country);
        out.writeInt(totalTasks);
        out.writeInt(completedTasks);
        out.writeString(postMessage);
        out.writeString(expirationDate);
        out.writeString(earnedOnDate);
        out.writeString(description);
        out.writeInt(challengeCompleted);
    }


    // Empty Constructor
    public ChallengesItem() {

    }


    // Copy Constructor
    public ChallengesItem(ChallengesItem in) {
        // Field values come through the getters, which return the fields themselves, so the new
        // object shares the same task and history list instances; adding to one object's tasks
        // list also shows in the other.
        categoryId = in.getCategoryId();
        tasks = in.getTasks();
        thumbnailUrl = in.getThumbnailUrl();
        thumbnailWidth = in.getThumbnailWidth();
        challengeId = in.getChallengeId();
        postUrl = in.getPostUrl();
        name = in.getName();
        sequence = in.getSequence();
        history = in.getHistory();
        thumbnailHeight = in.getThumbnailHeight();
        language = in.getLanguage();
        country = in.getCountry();
        totalTasks = in.getTotalTasks();
        completedTasks = in.getCompletedTasks();
        postMessage = in.getPostMessage();
        expirationDate = in.getExpirationDate();
        earnedOnDate = in.getEarnedOnDate();
        description = in.getDescription();
        challengeCompleted = in.getChallengeCompleted();
    }


    /**
     * Both counts can be adjusted in place, for example after a task is marked done locally;
     * nothing keeps completedTasks at or below totalTasks.
     */
    public void setCompletedTasks(int completedTasks) {
        this.completedTasks = completedTasks;
    }


    public void setTotalTasks(int totalTasks) {
        this.totalTasks = totalTasks;
    }

    public int getChallengeCompleted() {
        return(challengeCompleted);
    }

}
