/*
 * Holds one call record as read from or written to CallRecordStore. Only the contact name, note
 * and favorite flag can change after construction. RecordListFragment saves such changes through
 * updateRecord.
 */
package com.selrirel.callrecorder.model;

/**
 * One recorded call. callType 1 is incoming, 2 outgoing; phoneNumber is "Incoming" or "Outgoing"
 * when the number was hidden. callTime and duration are in milliseconds.
 */
public class CallRecord {
    /**
     * The service creates new records with id 0.
     */
    private int id;
    private String phoneNumber;
    private String contactName;
    private int callType;
    /**
     * This is the wall-clock start time, and duration is measured from it.
     */
    private long callTime;
    private long duration;
    /**
     * Absolute path of the audio file. Deleting the record in RecordListFragment also deletes this
     * file.
     */
    private String filePath;
    private String note;
    private boolean favorite;

    public CallRecord(int id, String phoneNumber, String contactName, int callType, long callTime,
                      long duration, String filePath, String note, boolean favorite) {
        this.id = id;
        this.phoneNumber = phoneNumber;
        this.contactName = contactName;
        this.callType = callType;
        this.callTime = callTime;
        this.duration = duration;
        this.filePath = filePath;
        this.note = note;
        this.favorite = favorite;
    }

    public int getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public int getCallType() {
        return callType;
    }

    public long getCallTime() {
        return callTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
