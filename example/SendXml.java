/*
 * Sends the XML description in FILE to the TCSApplet listening on HOST:PORT, through the client
 * library: icons, styles and elements, then EXPAND.
 *
 *   java -cp target/tcs.jar example/SendXml.java FILE HOST PORT
 */
import de.syveza.sw.tcs.TCSXmlInterpreter;

import java.nio.file.Files;
import java.nio.file.Paths;

public class SendXml {
	public static void main(String[] args) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
		new TCSXmlInterpreter(xml, args[1], Integer.parseInt(args[2])).interpret();
	}
}
