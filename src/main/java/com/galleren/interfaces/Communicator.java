package com.galleren.interfaces;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Passed in a Bundle ("thisCommunicator") to the class and student pickers, which hand the
 * selection back through onReceiveMessage.
 */
public interface Communicator extends Parcelable {
    /**
     * As a Parcelable, an implementation also needs a CREATOR field to be read back out of the
     * Bundle.
     */
    void onReceiveMessage(Bundle b);
}
