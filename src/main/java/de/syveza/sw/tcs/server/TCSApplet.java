/*
 * Applet that shows a tree panel and receives remote commands. On start, tcsInit works out the
 * document directory and the jar URL from the page, and reads the DEBUG, BGCOLOR and PORT
 * parameters. It then starts a TCSServer on a daemon thread and loads xml/conf.xml from the jar
 * into TCSXmlInterpreter. The server's command stack calls back into this applet: tcsCommand
 * passes commands on to the tree panel, and showFrame opens documents through the applet context.
 * stop closes the server socket. main runs the applet inside a JFrame.
 */
package de.syveza.sw.tcs.server;

import de.syveza.sw.tcs.TCSCommand;
import de.syveza.sw.tcs.TCSCommandListener;
import de.syveza.sw.tcs.TCSFrameListener;
import de.syveza.sw.tcs.TCSXmlInterpreter;
import de.syveza.sw.tcs.tree.TCSTreePanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.beans.Beans;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JFrame;

public class TCSApplet extends javax.swing.JApplet implements TCSCommandListener, TCSFrameListener {
	private TCSTreePanel tcsPanel = null;
	private javax.swing.JPanel tcsContentPane = null;
	private String server = null;
	private int port = 0;
	private String jarFile = null;
	private TCSServer tcsServer = null;
	private Thread tcsServerThread = null;
	private boolean debug = false;

	/**
	 * Any Throwable from startup is only logged, so it never reaches the applet container.
	 */
	private void connEtoC1() {
		try {
			this.tcsInit();
		} catch (java.lang.Throwable e) {
			handleException(e);
		}
	}

	private void connEtoC2() {
		try {
			this.tcsStop();
		} catch (java.lang.Throwable e) {
			handleException(e);
		}
	}
	
	public String getAppletInfo() {
		return "TCSApplet\n\n"+
			"@author Max Mustermann\n"+
			"@version 0.16\n"+
			"@copyright by Example Software\n\n"+
			"contact: info@vendor.example";
	}

	/**
	 * Builds the content pane lazily on first call. It holds the tree panel in a horizontal
	 * BoxLayout.
	 */
	private javax.swing.JPanel gettcsContentPane() {
		if (tcsContentPane == null) {
			try {
				tcsContentPane = new javax.swing.JPanel();
				tcsContentPane.setName("tcsContentPane");
				tcsContentPane.setPreferredSize(new Dimension(250, 400));
				// The field is assigned just above, so these nested calls return it and do not
				// recurse.
				tcsContentPane.setLayout(new BoxLayout(gettcsContentPane(), BoxLayout.X_AXIS));
				gettcsContentPane().add(gettcsPanel(), gettcsPanel().getName());
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return tcsContentPane;
	}

	private TCSTreePanel gettcsPanel() {
		if (tcsPanel == null) {
			try {
				tcsPanel = new TCSTreePanel();
				tcsPanel.setName("tcsPanel");
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return tcsPanel;
	}

	/**
	 * log prints only when DEBUG is ON. Because debug is set in tcsInit, exceptions raised before
	 * that point are never shown.
	 */
	private void handleException(Throwable exception) {
		log(exception.toString());
	}

	public void init() {
		try {
			setName("TCSApplet");
			setSize(250, 400);
			setContentPane(gettcsContentPane());
			initConnections();
		} catch (java.lang.Throwable e) {
			handleException(e);
		}
	}

	private void initConnections() throws java.lang.Exception {
	}
	
	private void loadXml() {
		// Yields a jar URL such as "jar:<codebase>tcs.jar!/xml/conf.xml" when JAVA_ARCHIVE is
		// tcs.jar.
		String fName = this.jarFile+"!/xml/conf.xml";
		JarURLConnection jarConn = null;
		InputStream in = null;
		byte[] buf;
		URL url;
		int len;
		StringBuffer sb = null;
		try {
			url = new URL(fName);
			jarConn = (JarURLConnection)url.openConnection();
		} catch(MalformedURLException e) {
			log("XML -> "+e.toString());
			return;
		} catch(IOException e) {
			log("XML -> "+e.toString());
			return;
		}
		try {
			len = jarConn.getContentLength();
			// The buffer and read size come from the entry's content length, and the loop appends
			// chunks until end of stream.
			sb = new StringBuffer(len);
			in = jarConn.getJarFile().getInputStream(jarConn.getJarEntry());
			buf = new byte[len];
			int counter = -1;
			while((counter = in.read(buf, 0, len)) != -1) {
				sb.append(new String(buf, 0, counter));
			}
			in.close();
		} catch(IOException e) {
			log("XML -> "+e.toString());
			return;
		}
		log("Config file loaded !");
		// The interpreter gets this applet as its listener and is built only after the whole file
		// was read.
		new TCSXmlInterpreter(sb.toString(), this).interpret();
	}
	
	public void log(String s) {
		if(this.debug) System.out.println(s);
	}
	
	public static void main(String [] args) {
		try {
			/* Create the frame that the bean is going to be placed in */
		JFrame frame = new JFrame();
		/* Instantiate the bean */
		TCSApplet aTCSApplet = (TCSApplet) Beans.instantiate(Class.forName("de.syveza.sw.tcs.server.TCSApplet").getClassLoader(), "de.syveza.sw.tcs.server.TCSApplet");
			/* Place bean in frame */
			frame.getContentPane().add("Center", aTCSApplet);
			// The frame first takes the applet's size, then grows by its insets after being shown,
			// so the content area keeps the applet's size.
			frame.setSize(aTCSApplet.getSize());
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit( 0 );
				}
			});
			frame.show();
			Insets insets = frame.getInsets();
			frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
			frame.setVisible(true);
			aTCSApplet.start();
		} catch (Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JApplet");
			exception.printStackTrace(System.out);
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
	}
		
	public void showFrame(String sUrl, String sFrame) {
		URL url = null;
		try {
			// relative URLs are resolved against the document's directory
			if(!sUrl.startsWith("http://") && !sUrl.startsWith("https://") && !sUrl.startsWith("mailto:")) {
				sUrl = this.server+sUrl;
			}
			url = new URL(sUrl);
			getAppletContext().showDocument(url, sFrame);
		} catch(MalformedURLException e) {
			log("Cant display url: "+e.toString());
		}
	}
	
	public void start() {
		connEtoC1();
	}
	
	public void stop() {
		connEtoC2();
	}
	
	private void tcsBgcolor(java.awt.Color c) {
		log("[ APPLET ] tcsBgcolor");
		gettcsContentPane().setBackground(c);
	}
	
	public void tcsCommand(TCSCommand cmd) {
		String sCmd = cmd.getCommand();
		log("[ APPLET ] tcsCommand -> "+sCmd);
		// BGCOLOR also colors this content pane, but every command, BGCOLOR included, is still
		// passed on to the tree panel.
		if(sCmd.equals("BGCOLOR")) {
			tcsBgcolor((java.awt.Color)cmd.getObj());	
		}
		gettcsPanel().tcsCommand(cmd);
	}
	
	private void tcsInit() {
		String parPortName = null;
		this.server = getDocumentBase().toString();
		// Keeps the document URL up to and including its last slash, so ".../app/index.html"
		// becomes ".../app/".
		this.server = this.server.substring(0, this.server.lastIndexOf("/"))+"/";
		
		this.jarFile = "jar:"+getCodeBase().toString()+getParameter("JAVA_ARCHIVE");
		String parDebug = getParameter("DEBUG");
		if(parDebug != null && parDebug.equals("ON")) {
			this.debug = true;
		}
		// The panel is set up before the BGCOLOR command and the config file, both of which reach
		// it.
		this.gettcsPanel().tcsInit(this, this.server, this.jarFile);
		String parBgcolor = getParameter("BGCOLOR");
		if(parBgcolor != null) {
			tcsCommand(new TCSCommand("BGCOLOR", parBgcolor));
		}
		parPortName = getParameter("PORT");
		// Port 3333 is used when PORT is absent and also when it can't be parsed.
		this.port = 3333;
		if(parPortName != null) {
			try {
				this.port = (new Integer(parPortName)).intValue();
			} catch(NumberFormatException e) {
				this.port = 3333;
				log("Port: "+parPortName+" cannot be used! ( "+e.toString()+" )");
				log("Server started on port: "+this.port);
			}
		}
		// Repeated starts without a stop don't create a second server. tcsStop clears the field,
		// so a later start builds a new one.
		if(this.tcsServer != null) {
			log("Server already started ?!");
		} else {
			this.tcsServer = new TCSServer(this, this, this.port);
			this.tcsServerThread = new Thread(this.tcsServer);
			// As a daemon, the server thread doesn't keep the JVM running.
			this.tcsServerThread.setDaemon(true);
			this.tcsServerThread.start();
		}
		
		// The config file is loaded after the server thread has started.
		loadXml();
	}
	
	private void tcsStop() {
		log("Stopping server ...");
		// Only the server socket is closed here; the pending accept then fails, which ends the
		// server loop.
		if(this.tcsServer != null) this.tcsServer.close();
		this.tcsServer = null;
		log("Server stopped!");
	}
}
