/*
 * Exercises the client side against real TCSServer instances on free local ports, with one
 * Recorder receiving both commands and frame requests. The tests check that commands sent with
 * false are held per host until a direct send to that host, and that a refused connection is
 * retried before the client gives up. They also check that TCSXmlInterpreter turns ICON, STYLE and
 * ELEMENT blocks into commands followed by EXPAND, and that a block takes whatever it lacks from
 * the block before it. Every server a test starts is closed after that test.
 */
package de.syveza.sw.tcs.client;

import static de.syveza.sw.tcs.Recorder.freePort;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import de.syveza.sw.tcs.Recorder;
import de.syveza.sw.tcs.TCSCommand;
import de.syveza.sw.tcs.TCSElement;
import de.syveza.sw.tcs.TCSIcon;
import de.syveza.sw.tcs.TCSStyle;
import de.syveza.sw.tcs.TCSXmlInterpreter;
import de.syveza.sw.tcs.server.TCSServer;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class TCSClientTest {
	private final Recorder rec = new Recorder();
	/**
	 * Holds each server started by serve, so close can shut them all down after the test.
	 */
	private final List<TCSServer> servers = new ArrayList<TCSServer>();

	/**
	 * The server runs on a daemon thread, so a server still waiting for connections cannot keep
	 * the JVM alive once the tests end.
	 */
	private void serve(int port) {
		TCSServer server = new TCSServer(this.rec, this.rec, port);
		this.servers.add(server);
		Thread thread = new Thread(server);
		thread.setDaemon(true);
		thread.start();
	}

	@After
	public void close() {
		for (TCSServer server : this.servers)
			server.close();
	}

	@Test
	public void heldCommandsGoPerHostWithTheFirstDirectSendAndShowFrameSendsTheUrlFirst() throws Exception {
		int port = freePort();
		serve(port);
		TCSClient client = new TCSClient(port);
		// With false the command is only held by the client, so nothing may reach the server
		// within 300 ms of these three sends.
		client.sendTCSCommand(new TCSCommand("DEL", "a"), "localhost", false);
		client.sendTCSCommand(new TCSCommand("DEL", "other"), "127.0.0.1", false);
		client.sendTCSCommand(new TCSCommand("DEL", "b"), "localhost", false);
		assertNull(this.rec.got.poll(300, MILLISECONDS));
		// The direct send flushes the held localhost commands in the order they were given, then
		// sends itself, so the server sees DEL a, DEL b, then CLEAR.
		client.sendTCSCommand(new TCSCommand("CLEAR", ""), "localhost", true);
		assertEquals("DEL: a", this.rec.next().toString());
		assertEquals("DEL: b", this.rec.next().toString());
		assertEquals("CLEAR: ", this.rec.next().toString());
		assertNull(this.rec.got.poll(300, MILLISECONDS));
		// showFrame takes the frame before the url, while the recorder stores the url first, which
		// is why the expected string reads url then frame.
		client.showFrame("side", "news.html", "localhost");
		assertEquals("news.html side", this.rec.next());
	}

	@Test
	public void refusedConnectionIsRetriedThenGivenUp() throws Exception {
		int port = freePort();
		// With no server on the port, showFrame must end in a RuntimeException rather than return
		// quietly.
		try {
			new TCSClient(port).showFrame("f", "a.html", "localhost");
			fail("no server, no exception");
		} catch (RuntimeException expected) {
		}
		// The server starts 150 ms later on another thread, so this send succeeds only if the
		// client keeps retrying the refused connection until the server is up.
		new Thread(() -> {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
			}
			serve(port);
		}).start();
		new TCSClient(port).showFrame("f", "b.html", "localhost");
		assertEquals("b.html f", this.rec.next());
	}

	@Test
	public void interpreterSendsIconsStylesAndElementsThenExpand() throws Exception {
		int port = freePort();
		serve(port);
		// Given a host and port, the interpreter sends over a socket, and the queue must show
		// icon, style, element, then EXPAND.
		new TCSXmlInterpreter("<ICONS><ICON Name=\"i\">jar:icons/i.png</ICON></ICONS>"
			+ "<STYLES><STYLE Name=\"S\"><BGColor>1,1,1</BGColor><Color>2,2,2</Color><Font>Serif</Font>"
			+ "<Size>9</Size><Type>bold italic</Type><Icon1>i</Icon1><Icon2>j</Icon2></STYLE></STYLES>"
			+ "<TREE><ELEMENT Name=\"r\" Style=\"S\"><Text>R</Text><Link1Klick>a.html f</Link1Klick>"
			+ "<Link2Klick>b.html g</Link2Klick></ELEMENT></TREE>", "localhost", port).interpret();
		TCSIcon icon = (TCSIcon) ((TCSCommand) this.rec.next()).getObj();
		assertEquals("i jar:icons/i.png", icon.getName() + " " + icon.getUrl());
		TCSStyle style = (TCSStyle) ((TCSCommand) this.rec.next()).getObj();
		// The Type "bold italic" becomes Font.BOLD | Font.ITALIC, and the icon list keeps j even
		// though no ICON block defines it.
		assertEquals("S: Serif, 9, " + (Font.BOLD | Font.ITALIC) + ", " + new Color(1, 1, 1) + ", " + new Color(2, 2, 2) + ", [ i, j,  ]", style.toString());
		TCSElement element = (TCSElement) ((TCSCommand) this.rec.next()).getObj();
		assertEquals("<r> R, S, [ - ], [ 1 a.html f,  ], [ 2 b.html g,  ]", element.toDetailedString());
		assertEquals("EXPAND", ((TCSCommand) this.rec.next()).getCommand());
	}

	/**
	 * Here the interpreter is handed the Recorder instead of a host, so commands reach the
	 * listener without a socket; the timeout stops a missing command from hanging the run.
	 */
	@Test(timeout = 10000)
	public void interpreterKeepsWhatABlockLacksFromThePreviousBlock() throws Exception {
		new TCSXmlInterpreter("<STYLES><STYLE Name=\"A\"><Color>1,1,1</Color><Size>9</Size></STYLE>"
			+ "<STYLE Name=\"B\"><Font>Serif</Font></STYLE><STYLE><Size>10</Size></STYLE>"
			+ "<STYLE Name=\"C\"><Color>3,3,3</Color></STYLE></STYLES>"
			+ "<TREE><ELEMENT Name=\"r\" Style=\"S\"><Text>R</Text><Icon1>i</Icon1></ELEMENT>"
			+ "<ELEMENT Style=\"T\"><Text>X</Text></ELEMENT><ELEMENT Name=\"r/b\"><Text>B</Text></ELEMENT></TREE>", this.rec).interpret();
		// B inherits A's size and colour, the unnamed third STYLE keeps the name B and only
		// changes the size to 10, and C only changes the colour.
		String[] expected = { "A: null, 9, 0, " + new Color(1, 1, 1) + ", [ null, null,  ]",
			"B: Serif, 9, 0, " + new Color(1, 1, 1) + ", [ null, null,  ]",
			"B: Serif, 10, 0, " + new Color(1, 1, 1) + ", [ null, null,  ]",
			"C: Serif, 10, 0, " + new Color(3, 3, 3) + ", [ null, null,  ]" };
		for (String style : expected)
			assertEquals(style, ((TCSCommand) this.rec.next()).getObj().toString());
		// Elements inherit the same way: the second has no Name and reuses r, and r/b keeps style
		// T from the second; all three keep icon i from the first.
		for (String element : new String[] { "<r> R, S", "<r> X, T", "<r/b> B, T" })
			assertEquals(element + ", [ i, null,  ], [ 1 - ], [ 2 - ]", ((TCSElement) ((TCSCommand) this.rec.next()).getObj()).toDetailedString());
	}

	/**
	 * BGCOLOR carries a Color only when its argument is three comma-separated integers; two parts
	 * or a non-number leave null.
	 */
	@Test
	public void bgcolorCarriesAColorOrNull() {
		assertEquals(new Color(1, 2, 3), new TCSCommand("BGCOLOR", "1,2,3").getObj());
		assertNull(new TCSCommand("BGCOLOR", "1,2").getObj());
		assertNull(new TCSCommand("BGCOLOR", "1,2,x").getObj());
	}
}
