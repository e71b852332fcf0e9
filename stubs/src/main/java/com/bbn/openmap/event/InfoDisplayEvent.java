// Stand-in for OpenMap's com.bbn.openmap.event.InfoDisplayEvent: holds only what ThemaMap calls.
package com.bbn.openmap.event;

import java.util.EventObject;

/** A message to show on one of the information lines. */
public class InfoDisplayEvent extends EventObject {

    protected String information;
    protected int preferredLocation;

    public InfoDisplayEvent(Object source, String info) {
        this(source, info, 0);
    }

    public InfoDisplayEvent(Object source, String info, int preferredLocation) {
        super(source);
        this.information = info;
        this.preferredLocation = preferredLocation;
    }

    public String getInformation() {
        return information;
    }

    public int getPreferredLocation() {
        return preferredLocation;
    }
}
