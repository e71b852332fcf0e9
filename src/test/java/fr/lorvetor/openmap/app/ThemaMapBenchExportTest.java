/*
 * Checks that the bench, run on a folder of project properties files, exports an SVG image of each
 * project and, when asked, an HTML page naming those images. Each test writes its projects into a
 * temporary folder and calls ThemaMapBenchTest.main. It then polls the folder until the expected
 * file is complete before reading it as UTF-8 text.
 */
package fr.lorvetor.openmap.app;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.util.PropUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThemaMapBenchExportTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void exportsEachProjectOfTheFolderWithItsPage() throws Exception {
		// two projects: the shipped one at two scales
		Properties project = PropertyHandler.fetchProperties(PropUtils.getResourceOrFileOrURL(ThemaMap.defaultPropertiesFile));
		// One properties object is rewritten for each scale and stored under a name that carries
		// the scale, so the two files differ only by openmap.Scale.
		for (String scale : new String[] { "12000000", "6000000" }) {
			project.setProperty("openmap.Scale", scale);
			project.store(new FileOutputStream(new File(folder.getRoot(), "france" + scale + ".properties")), null);
		}

		// as the README runs it, without -properties: the shipped window
		ThemaMapBenchTest.main(new String[] { "-folder", folder.getRoot().getPath(), "-delay", "0", "-format", "svg", "-html", "bench.html" });
		File html = new File(folder.getRoot(), "bench.html");
		// Waits at most 300 × 100 ms, about 30 s. The page must also end with its closing tag so
		// that a half-written file is not read; if it never does, the assertions below fail.
		for (int i = 0; i < 300 && !(html.exists() && read("bench.html").endsWith("</html>\n")); i++) {
			Thread.sleep(100);
		}

		String page = read("bench.html");
		// The page names each image in single quotes, as the project's file name followed by
		// ".svg".
		assertTrue(page.contains("'france12000000.properties.svg'"));
		assertTrue(page.contains("'france6000000.properties.svg'"));
		String svg12 = read("france12000000.properties.svg");
		String svg6 = read("france6000000.properties.svg");
		assertTrue(svg12.startsWith("<?xml") && svg12.contains("<path"));
		// exported once the bench's window is shown: each image has the map's size
		String width = "width=\"" + ThemaMap.getMapPanel().getMapBean().getWidth() + "\"";
		assertTrue(svg12.contains(width) && svg6.contains(width));
		// the cities' discs are placed at each project's scale
		assertNotEquals(svg12, svg6);
	}

	@Test
	public void exportsWithoutTheDelayOption() throws Exception {
		Properties project = PropertyHandler.fetchProperties(PropUtils.getResourceOrFileOrURL(ThemaMap.defaultPropertiesFile));
		project.store(new FileOutputStream(new File(folder.getRoot(), "france.properties")), null);

		ThemaMapBenchTest.main(new String[] { "-folder", folder.getRoot().getPath(), "-format", "svg" });
		File svg = new File(folder.getRoot(), "france.properties.svg");
		// The same 30 s wait, here until the image holds its closing svg tag.
		for (int i = 0; i < 300 && !(svg.exists() && read(svg.getName()).contains("</svg")); i++) {
			Thread.sleep(100);
		}

		assertTrue(svg.exists() && read(svg.getName()).contains("<path"));
	}

	/**
	 * Reads a file of the temporary folder as UTF-8 text.
	 */
	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}
}
