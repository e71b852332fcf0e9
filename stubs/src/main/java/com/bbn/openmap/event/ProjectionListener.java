// Stand-in for OpenMap's com.bbn.openmap.event.ProjectionListener: holds only what ThemaMap calls.
package com.bbn.openmap.event;

public interface ProjectionListener extends java.util.EventListener {

    void projectionChanged(ProjectionEvent e);
}
