/*
 * Starts ThemaMap from a properties resource, then checks the frame, the projection and the
 * components it built, all reached through the MapHandler that ThemaMap keeps.
 */
package fr.lorvetor.openmap.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.gui.OpenMapFrame;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.InformationDelegator;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ThemaMapTest {

	private static MapHandler start(String propertiesFile) throws Exception {
		ThemaMap.main(new String[] { propertiesFile });
		// the frame is shown by a task queued on the event thread
		SwingUtilities.invokeAndWait(new Runnable() {
			// The empty task does nothing itself: invokeAndWait returns only after every task
			// queued on the event thread before it has run, including the one that shows the
			// frame.
			public void run() {
			}
		});
		return ThemaMap.getMapHandler();
	}

	@Test
	public void startsFromAPropertiesFile() throws Exception {
		MapHandler mapHandler = start("themamap-test.properties");

		OpenMapFrame frame = mapHandler.get(OpenMapFrame.class);
		assertNotNull(frame);
		assertTrue(frame.isVisible());
		assertEquals("ThemaMap test", frame.getTitle());

		MapBean mapBean = ThemaMap.getMapPanel().getMapBean();
		// The map bean and the information delegator must both sit inside that same frame, not in
		// a window of their own.
		assertSame(frame, SwingUtilities.getWindowAncestor(mapBean));
		Projection projection = mapBean.getProjection();
		assertTrue(projection instanceof Mercator);
		LatLonPoint center = projection.getCenter();
		// The centre's Y is its latitude and X its longitude; the scale is a float, hence the
		// tolerance of 0.1.
		assertEquals(48.85, center.getY(), 1e-6);
		assertEquals(2.35, center.getX(), 1e-6);
		assertEquals(5000000f, projection.getScale(), 0.1f);

		assertNotNull(mapHandler.get(LayerHandler.class));
		InformationDelegator info = mapHandler.get(InformationDelegator.class);
		assertNotNull(info);
		assertSame(frame, SwingUtilities.getWindowAncestor(info));
	}
}
