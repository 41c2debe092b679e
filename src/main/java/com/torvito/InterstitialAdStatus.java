/*
 * Relays an interstitial ad's showed, clicked and closed changes between objects through a static
 * map from event id to PropertyChangeSupport. The no-argument constructor hands out a new id. A
 * second instance built with that id, such as the one in the display activity, then fires into the
 * listeners registered on the first.
 */
package com.torvito;

import android.util.SparseArray;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

class InterstitialAdStatus {
    private static final String TAG = "[TorviTo]InterstitialAdStatus";

    /**
     * Shared by all instances and keyed by event id, so the activity can find the launcher's
     * listeners.
     */
    private static SparseArray<PropertyChangeSupport> mPropertyChangeSupportMap = new SparseArray<PropertyChangeSupport>();
    private static int mEventIdCounter = 1;
    private int mEventId = 0;

    public InterstitialAdStatus() {
        // Ids count up from 1, so the first ad gets 1 and the next gets 2.
        mEventId = mEventIdCounter++;
    }

    public InterstitialAdStatus(int eventId) {
        mEventId = eventId;
    }

    private void fireEvent(String field, boolean value) {
        PropertyChangeSupport propertyChangeSupport = mPropertyChangeSupportMap.get(mEventId);
        // An old value of false and a new value of true always differ, so PropertyChangeSupport
        // delivers the event every time it is called.
        if (propertyChangeSupport != null) propertyChangeSupport.firePropertyChange(field, false, true);
    }

    public int getEventId() {
        return mEventId;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
        propertyChangeSupport.addPropertyChangeListener(listener);
        // Replaces any support already stored for this id, so only the listener from the latest
        // call is kept.
        mPropertyChangeSupportMap.put(mEventId, propertyChangeSupport);
    }

    public void reset() {

    }

    public void setClicked(boolean clicked) {
        // Only true raises an event; false does nothing.
        if (clicked) fireEvent("clicked", clicked);
    }

    public void setClosed(boolean closed) {
        if (closed) fireEvent("closed", closed);
    }

    public void setShowed(boolean showed) {
        if (showed) fireEvent("showed", showed);
    }
}
