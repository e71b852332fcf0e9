/*
 * Checks that ThemaMapWebStart resolves a project name against the base address held in the
 * themamap.webStartBase system property. An HTTP server on a loopback port serves a small project,
 * and the test then reads the frame title, centre and scale of the map built from it.
 */
package fr.lorvetor.openmap.app;

import static org.junit.Assert.assertEquals;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.gui.OpenMapFrame;
import com.bbn.openmap.proj.Projection;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ThemaMapWebStartTest {

	@Test
	public void readsItsProjectFromTheBaseAddressSetting() throws Exception {
		final byte[] project = ("openmap.Title=ThemaMap served\n"
				+ "openmap.Projection=com.bbn.openmap.proj.Mercator\n"
				+ "openmap.Latitude=45.76\nopenmap.Longitude=4.84\nopenmap.Scale=2000000\n"
				+ "openmap.components=layerHandler\nlayerHandler.class=fr.lorvetor.openmap.LayerHandler\n"
				+ "openmap.layers=\n").getBytes(StandardCharsets.ISO_8859_1);
		// Port 0 lets the system pick a free port, which is read back with getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/themamapws/lyon.properties", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The length is sent up front so the body is fixed-length, and close ends the
				// exchange.
				exchange.sendResponseHeaders(200, project.length);
				exchange.getResponseBody().write(project);
				exchange.close();
			}
		});
		server.start();
		try {
			// The base ends with a slash, so appending "lyon.properties" gives exactly the served
			// context path.
			System.setProperty("themamap.webStartBase", "http://127.0.0.1:" + server.getAddress().getPort() + "/themamapws/");
			ThemaMapWebStart.main(new String[] { "lyon.properties" });
			// Waits for the tasks that main queued on the event thread, so the project has been
			// fetched before the server stops.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		} finally {
			// Runs even when startup fails, so no later test sees the server or the property.
			server.stop(0);
			System.clearProperty("themamap.webStartBase");
		}

		assertEquals("ThemaMap served", ThemaMap.getMapHandler().get(OpenMapFrame.class).getTitle());
		Projection projection = ThemaMap.getMapHandler().get(MapBean.class).getProjection();
		assertEquals(45.76, projection.getCenter().getY(), 1e-6);
		assertEquals(4.84, projection.getCenter().getX(), 1e-6);
		assertEquals(2000000f, projection.getScale(), 1f);
	}
}
