package com.torvito;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The showed, clicked and closed flags of one ad. Unlike InterstitialAdStatus, each flag belongs
 * to this instance and a listener hears a flag only when its value changes; reset() clears the
 * flags without telling anyone.
 */
class AdStatus {
	private final PropertyChangeSupport mPropertyChangeSupport = new PropertyChangeSupport(this);
	private boolean mShowed = false;
	private boolean mClicked = false;
	private boolean mClosed = false;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		mPropertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void reset() {
		mShowed = false;
		mClicked = false;
		mClosed = false;
	}

	public void setShowed(boolean showed) {
		boolean old = mShowed;
		mShowed = showed;
		mPropertyChangeSupport.firePropertyChange("showed", old, showed);
	}

	public void setClicked(boolean clicked) {
		boolean old = mClicked;
		mClicked = clicked;
		mPropertyChangeSupport.firePropertyChange("clicked", old, clicked);
	}

	public void setClosed(boolean closed) {
		boolean old = mClosed;
		mClosed = closed;
		mPropertyChangeSupport.firePropertyChange("closed", old, closed);
	}
}
