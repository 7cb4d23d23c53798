package com.selrirel.callrecorder.fragment;

/** A screen that reloads what it shows. */
public interface Refreshable {
    /**
     * MainActivity calls it after a contact is added, so new names show.
     */
    void refresh();
}
