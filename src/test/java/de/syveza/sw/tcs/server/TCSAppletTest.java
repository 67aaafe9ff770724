/*
 * Drives TCSApplet as a browser would, through a proxy that answers the AppletStub and
 * AppletContext calls and records each showDocument as url and target. Once per class, a jar of
 * target/classes is written into a temporary folder that plays the page's folder, so the applet
 * finds its configured tree and icons through JAVA_ARCHIVE. The tests check the tree built at
 * start, cell fonts, colours and icons, clicks, remote commands sent with TCSClient, the port
 * fallback, stop and main. Every applet started is stopped after its test so its server socket is
 * released.
 */
package de.syveza.sw.tcs.server;

import static de.syveza.sw.tcs.Recorder.await;
import static de.syveza.sw.tcs.Recorder.find;
import static de.syveza.sw.tcs.Recorder.freePort;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.syveza.sw.tcs.Recorder;
import de.syveza.sw.tcs.TCSCommand;
import de.syveza.sw.tcs.TCSElement;
import de.syveza.sw.tcs.TCSIcon;
import de.syveza.sw.tcs.TCSStyle;
import de.syveza.sw.tcs.client.TCSClient;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class TCSAppletTest {
	/**
	 * Temporary folder that holds the jar; page is its file URL, which ends in a slash because the
	 * folder exists, so names such as a.html can be appended directly.
	 */
	private static File dir;
	private static String page;
	private final BlockingQueue<String> shown = new LinkedBlockingQueue<String>();
	/**
	 * Applets from start or from main, each stopped in stopAll.
	 */
	private final List<TCSApplet> started = new ArrayList<TCSApplet>();

	/** The page's folder, holding a jar with the built resources, as JAVA_ARCHIVE names it. */
	@BeforeClass
	public static void jar() throws IOException {
		dir = Files.createTempDirectory("tcs").toFile();
		page = dir.toURI().toURL().toString();
		// Relies on the compiled classes and resources under target/classes, so these tests need a
		// prior build.
		Path classes = Paths.get("target/classes");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(dir, "tcs-test.jar")));
				Stream<Path> files = Files.walk(classes)) {
			// Entry names are taken relative to target/classes, so resources sit at the jar's
			// root, where the cell tests look for icons/open.png.
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new JarEntry(classes.relativize(p).toString()));
				out.write(Files.readAllBytes(p));
			}
		}
	}

	@After
	public void stopAll() {
		for (TCSApplet applet : this.started)
			applet.stop();
	}

	/** Plays the browser: the stub answers the given NAME, VALUE pairs and records showDocument. */
	private TCSApplet start(String... params) throws Exception {
		// Params alternate name and value; an odd count throws on the missing value.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		URL docBase = new URL(page + "index.html");
		// One proxy implements both interfaces and returns itself as the applet context, so the
		// applet's showDocument calls land in shown; other calls get null.
		Object stub = Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { AppletStub.class, AppletContext.class }, (proxy, method, args) -> {
				switch (method.getName()) {
					case "getParameter": return map.get(args[0]);
					// The document base is index.html inside the page folder and the code base is
					// the folder itself, so relative links resolve to the same folder through
					// either.
					case "getDocumentBase": return docBase;
					case "getCodeBase": return new URL(page);
					case "getAppletContext": return proxy;
					case "isActive": return true;
					// Only the two-argument form is expected, since args[1] is read.
					case "showDocument": this.shown.add(args[0] + " " + args[1]); return null;
					default: return null;
				}
			});
		TCSApplet applet = new TCSApplet();
		applet.setStub((AppletStub) stub);
		applet.init();
		applet.start();
		this.started.add(applet);
		return applet;
	}

	private TCSApplet startWithConf(int port) throws Exception {
		return start("JAVA_ARCHIVE", "tcs-test.jar", "PORT", "" + port);
	}

	/**
	 * Returns the first visible row whose node text equals text; rows under collapsed nodes are
	 * not counted, and a missing row fails the test.
	 */
	private static int row(JTree tree, String text) {
		for (int i = 0; i < tree.getRowCount(); i++)
			if (text.equals(tree.getPathForRow(i).getLastPathComponent().toString()))
				return i;
		throw new AssertionError("no row " + text);
	}

	private static JLabel cell(JTree tree, String text, boolean expanded) {
		return Recorder.cell(tree, row(tree, text), expanded);
	}

	private static String icon(JLabel cell) {
		return ((ImageIcon) cell.getIcon()).getDescription();
	}

	/**
	 * Dispatches one MOUSE_CLICKED event two pixels inside the row bounds, so it hits that row; a
	 * count of 2 makes it a double click.
	 */
	private static void click(JTree tree, String text, int count) {
		Rectangle r = tree.getRowBounds(row(tree, text));
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, count, false));
	}

	/**
	 * Picks the threads whose current stack holds a TCSServer frame, that is, threads running
	 * server code right now.
	 */
	private static Set<Thread> serverThreads() {
		return Thread.getAllStackTraces().entrySet().stream()
			.filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals(TCSServer.class.getName())))
			.map(Map.Entry::getKey).collect(Collectors.toSet());
	}

	@Test
	public void startShowsConfTreeExpandedInBgcolorAndServesPort() throws Exception {
		int port = freePort();
		// BGCOLOR 10,20,30 must colour both the content pane and the tree.
		TCSApplet applet = start("JAVA_ARCHIVE", "tcs-test.jar", "PORT", "" + port, "BGCOLOR", "10,20,30");
		JTree tree = find(applet, JTree.class);
		assertEquals("root", ((TCSElement) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getUserObject()).getAdresse());
		// Four rows, with Kontakt on row 2, means the configured tree is already expanded when
		// start returns.
		assertEquals(4, tree.getRowCount());
		assertEquals(2, row(tree, "Kontakt"));
		assertEquals(new Color(10, 20, 30), applet.getContentPane().getBackground());
		assertEquals(new Color(10, 20, 30), tree.getBackground());
		// Absolute http and https urls are shown unchanged, unlike relative names, which are
		// resolved against the page.
		new TCSClient(port).showFrame("f", "http://example.org/", "localhost");
		assertEquals("http://example.org/ f", this.shown.poll(10, SECONDS));
		new TCSClient(port).showFrame("f", "https://example.org/", "localhost");
		assertEquals("https://example.org/ f", this.shown.poll(10, SECONDS));
	}

	@Test
	public void portThatIsNoNumberFallsBackTo3333() throws Exception {
		// With no JAVA_ARCHIVE and a PORT that is no number, the server listens on 3333, which
		// must be free; a.html still resolves against the page folder.
		start("PORT", "drei");
		new TCSClient(3333).showFrame("f", "a.html", "localhost");
		assertEquals(page + "a.html f", this.shown.poll(10, SECONDS));
	}

	@Test
	public void cellsTakeTheirStylesFontColourAndIconsFromTheJar() throws Exception {
		JTree tree = find(startWithConf(freePort()), JTree.class);
		// Icons from the configuration resolve inside the jar that JAVA_ARCHIVE names.
		String icons = "jar:" + page + "tcs-test.jar!/icons/";
		// The same node gets the open icon when rendered expanded and the closed icon when
		// collapsed.
		JLabel seiten = cell(tree, "Seiten", true);
		assertEquals(new Font("SansSerif", Font.BOLD, 14), seiten.getFont());
		assertEquals(new Color(0, 0, 128), seiten.getForeground());
		assertEquals(icons + "open.png", icon(seiten));
		// A width of 16 shows the image really loaded from the jar; an icon whose image failed to
		// load would report -1.
		assertEquals(16, seiten.getIcon().getIconWidth());
		assertEquals(icons + "closed.png", icon(cell(tree, "Seiten", false)));
		assertEquals(new Font("Serif", Font.ITALIC, 12), cell(tree, "Kontakt", false).getFont());
	}

	@Test
	public void singleAndDoubleClicksShowTheirLinks() throws Exception {
		JTree tree = find(startWithConf(freePort()), JTree.class);
		// poll without a timeout works because dispatchEvent runs the tree's mouse listeners on
		// this thread before returning.
		click(tree, "Seiten", 1);
		assertEquals(page + "seiten.html main", this.shown.poll());
		click(tree, "Kontakt", 1);
		// Kontakt's single click must show nothing and its double click exactly one document; the
		// size check rules out a second entry from either click.
		click(tree, "Kontakt", 2);
		assertEquals("mailto:info@example.org _blank", this.shown.poll());
		assertEquals(0, this.shown.size());
	}

	@Test
	public void remoteCommandsChangeTheTree() throws Exception {
		int port = freePort();
		JTree tree = find(startWithConf(port), JTree.class);
		// a connection without a command list, and a list holding a class that is no command, are
		// dropped whole, and the server goes on
		new Socket("localhost", port).close();
		try (Socket s = new Socket("localhost", port)) {
			new ObjectOutputStream(s.getOutputStream()).writeObject(new ArrayList<Object>(Arrays.asList(new TCSCommand("CLEAR", ""), new Date())));
		} catch (IOException refused) {
		}
		TCSClient client = new TCSClient(port);
		// Every send up to EXPAND is held, so the batch arrives in one connection in this order,
		// with both elements sent before their icon and style.
		client.sendTCSCommand(new TCSCommand(new TCSElement("root/a/b", "Leaf", null, "B", null, null)), "localhost", false);
		client.sendTCSCommand(new TCSCommand(new TCSElement("root/x", "Leaf", null, "Neu", null, null)), "localhost", false);
		client.sendTCSCommand(new TCSCommand(new TCSIcon("page", "jar:icons/open.png")), "localhost", false);
		client.sendTCSCommand(new TCSCommand(new TCSStyle("Leaf", new String[] { "page" }, null, "0,128,0", "Serif", 20, Font.PLAIN)), "localhost", false);
		client.sendTCSCommand(new TCSCommand("BGCOLOR", "1,2,3"), "localhost", false);
		client.sendTCSCommand(new TCSCommand("EXPAND", ""), "localhost", true);
		// Waiting for this frame request is the barrier: the row checks below assume the batch was
		// applied by the time the frame is shown.
		client.showFrame("side", "news.html", "localhost");
		assertEquals(page + "news.html side", this.shown.poll(10, SECONDS));
		// the made ancestor root/a goes first; root/x keeps its child under the new element
		assertEquals(6, tree.getRowCount());
		// root/a, made only because root/a/b needed a parent, shows the text TCS_ERROR.
		assertEquals(1, row(tree, "TCS_ERROR"));
		assertEquals(2, row(tree, "B"));
		assertEquals(row(tree, "Neu") + 1, row(tree, "Kontakt"));
		JLabel neu = cell(tree, "Neu", true);
		// The style and icon sent after the element still show in Neu's cell.
		assertEquals(new Font("Serif", Font.PLAIN, 20), neu.getFont());
		assertEquals(new Color(0, 128, 0), neu.getForeground());
		// A jar: icon url resolves into the jar that JAVA_ARCHIVE names.
		assertEquals("jar:" + page + "tcs-test.jar!/icons/open.png", icon(neu));
		assertEquals(new Color(1, 2, 3), tree.getBackground());

		// Deleting root/x removes Neu together with Kontakt below it, taking the tree from six
		// rows to four while Impressum stays.
		client.sendTCSCommand(new TCSCommand("DEL", "root/x"), "localhost", true);
		client.showFrame("side", "del.html", "localhost");
		// A showFrame again serves as the wait for the delete to be applied.
		this.shown.poll(10, SECONDS);
		assertEquals(4, tree.getRowCount());
		row(tree, "Impressum");

		client.sendTCSCommand(new TCSCommand("CLEAR", ""), "localhost", true);
		client.showFrame("side", "clear.html", "localhost");
		this.shown.poll(10, SECONDS);
		// CLEAR leaves only a root with no children, whose text is TCS.
		assertEquals(1, tree.getRowCount());
		assertEquals(0, tree.getModel().getChildCount(tree.getModel().getRoot()));
		row(tree, "TCS");
	}

	@Test
	public void stopClosesTheServerSocketAndEndsItsThread() throws Exception {
		int port = freePort();
		// Server threads of earlier tests may still be alive, so they are subtracted to leave this
		// applet's own.
		Set<Thread> others = serverThreads();
		TCSApplet applet = start("PORT", "" + port);
		// Waiting for a shown frame proves the server thread is running before the threads are
		// counted.
		new TCSClient(port).showFrame("f", "a.html", "localhost");
		this.shown.poll(10, SECONDS);
		Set<Thread> ours = serverThreads();
		ours.removeAll(others);
		assertEquals(1, ours.size());
		applet.stop();
		// await polls up to 200 times 50 ms, about ten seconds, for the server thread to end.
		await(() -> !ours.iterator().next().isAlive());
		try {
			// Only ConnectException passes; a connection that is accepted fails the test.
			new Socket("localhost", port).close();
			fail("server still listens");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void mainShowsAStartedAppletThatClientsFill() throws Exception {
		// main gives no handle to its applet, so the frame is found among the showing frames by
		// the TCSApplet it holds.
		TCSApplet.main(new String[0]);
		Frame frame = Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && find(f, TCSApplet.class) != null).findFirst().get();
		TCSApplet applet = find(frame, TCSApplet.class);
		this.started.add(applet);
		try {
			// The client without a port reaches main's applet through their shared default port;
			// address w/v gives a root w with one child v.
			new TCSClient().sendTCSCommand(new TCSCommand(new TCSElement("w/v", "Node", null, "V", null, null)), "localhost", true);
			JTree tree = find(applet, JTree.class);
			await(() -> tree.getModel().getChildCount(tree.getModel().getRoot()) == 1);
		} finally {
			// The frame is disposed in finally, so a failing await does not leave the window open.
			frame.dispose();
		}
	}
}
