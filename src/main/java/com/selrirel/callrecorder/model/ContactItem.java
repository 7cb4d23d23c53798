package com.selrirel.callrecorder.model;

/** A phone number with its contact name (null when unknown); sorted by name, then number. */
public class ContactItem implements Comparable<ContactItem> {
    public String number;
    public String name;

    public ContactItem(String number, String name) {
        this.number = number;
        this.name = name;
    }

    @Override
    public int compareTo(ContactItem other) {
        // Null names sort as empty, so they come before any named contact. Ties fall to the
        // number, which must not be null.
        int byName = (name == null ? "" : name).compareToIgnoreCase(other.name == null ? "" : other.name);
        return byName != 0 ? byName : number.compareTo(other.number);
    }
}
