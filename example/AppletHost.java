/*
 * Stands in for the browser that would host TCSApplet: no applet host runs on Java 17. It answers
 * the applet's AppletStub and AppletContext calls, takes the <param>s of an <applet> tag as
 * NAME=VALUE arguments, calls init() and start(), and shows the applet in a window. Code base and
 * document base are the folder of the jar that holds TCSApplet, as if the page sat beside it.
 * Where a browser would open a page, it prints "showDocument <url> <target>".
 *
 *   java -cp target/tcs.jar example/AppletHost.java JAVA_ARCHIVE=tcs.jar PORT=3333 DEBUG=ON BGCOLOR=230,230,255
 */
import de.syveza.sw.tcs.server.TCSApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost implements AppletStub, AppletContext {
	private Map<String, String> params = new HashMap<String, String>();
	private URL base = null;

	public static void main(String[] args) throws Exception {
		AppletHost host = new AppletHost();
		for (String arg : args) {
			int pos = arg.indexOf("=");
			host.params.put(arg.substring(0, pos), arg.substring(pos + 1));
		}
		host.base = new URL(TCSApplet.class.getProtectionDomain().getCodeSource().getLocation(), ".");
		TCSApplet applet = new TCSApplet();
		applet.setStub(host);
		applet.init();
		applet.start();
		JFrame frame = new JFrame("TCSApplet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.pack();
		frame.setVisible(true);
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return this.base; }
	public URL getCodeBase() { return this.base; }
	public String getParameter(String name) { return this.params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}
	public void showDocument(URL url) { }
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void showStatus(String status) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
