// Stand-in for OpenMap's com.bbn.openmap.event.ProjectionEvent: holds only what ThemaMap calls.
package com.bbn.openmap.event;

import com.bbn.openmap.proj.Projection;

import java.util.EventObject;

/** A map view's new projection. */
public class ProjectionEvent extends EventObject {

    protected Projection projection;

    public ProjectionEvent(Object source, Projection projection) {
        super(source);
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }
}
