/*
 * Scans an XML-like string with plain indexOf searches, not a parser. It turns the ICONS, STYLES
 * and TREE sections into TCSCommands in that order and ends with an EXPAND command. Each command
 * goes to the TCSCommandListener given to the constructor or, when there is none, through a
 * TCSClient on the given port, addressed to serverName. interpret is the entry point, and the
 * process methods take only the inner text of their section.
 */
package de.syveza.sw.tcs;

import de.syveza.sw.tcs.client.TCSClient;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

public class TCSXmlInterpreter {
	
	String serverName = null;
	String xml = null;
	TCSClient tcs = null;
	/**
	 * When set, commands go here and tcs stays null; every send branches on this field.
	 */
	TCSCommandListener listener = null;
	
	public TCSXmlInterpreter(String xml, String serverName, int port) {
		this.xml = xml;
		this.serverName = serverName;
		this.tcs = new TCSClient(port);
		this.listener = null;
	}
	
	public TCSXmlInterpreter(String xml, TCSCommandListener listener) {
		this.xml = xml;
		this.listener = listener;
		this.serverName = null;
		this.tcs = null;
	}
	
	public void interpret() {
		int start = -1;
		int end = -1;
		
		// The +7, +8 and +6 skip past the opening tags. Each later section is searched from the
		// previous end, so the sections are read in the order ICONS, STYLES, TREE.
		start = this.xml.indexOf("<ICONS>") + 7;
		end = this.xml.indexOf("</ICONS>",start);
		if (start != -1 && end != -1) {
			this.processIcons(this.xml.substring(start,end));
		}

		start = this.xml.indexOf("<STYLES>",end) + 8;
		end = this.xml.indexOf("</STYLES>",start);
		if (start != -1 && end != -1) {
			this.processStyles(this.xml.substring(start,end));
		}

		start = this.xml.indexOf("<TREE>",end) + 6;
		end = this.xml.indexOf("</TREE>",start);
		if (start != -1 && end != -1) {
			this.processElements(this.xml.substring(start,end));
		}
		
		// EXPAND goes out after all icons, styles and elements, and it is the only client send
		// whose last argument is true.
		if (this.listener == null)
			this.tcs.sendTCSCommand(new TCSCommand("EXPAND",""),this.serverName,true);
		else
			this.listener.tcsCommand(new TCSCommand("EXPAND",""));
	}
	
	public void processElements(String s) {
		int iCur1 = 0;
		int iCur2 = 0;
		int start = 0;
		int end = 0;
		int pos = 0;
		String tcsEADR = null;
		String tcsES = null;
		String tcsETXT = null;
		String tcsEI1 = null;
		String tcsEI2 = null;
		String[] tcsEIA = null;
		List tcsL1 = new ArrayList();
		List tcsL2 = new ArrayList();
		String[] tcsAL1 = null;
		String[] tcsAL2 = null;
		
		// Values not found in an element are kept from the previous element
		while ((start = s.indexOf("<ELEMENT",pos)) != -1) {
			end = s.indexOf("</ELEMENT>",start);
			// The searches for the other fields start at pos, at Name=", or just inside <ELEMENT when
			// this element has no Name of its own and keeps the previous address. A field counts
			// only when it lies before this element's </ELEMENT>. Because pos is inside the
			// current element, the next <ELEMENT search finds the following element.
			pos = s.indexOf("Name=\"",start);
			iCur2 = s.indexOf("\"",pos+6);
			if (pos != -1 && pos < end && iCur2 < end)
				tcsEADR = s.substring(pos+6,iCur2);
			else
				pos = start+1;
			
			iCur1 = s.indexOf("Style=\"",pos);
			iCur2 = s.indexOf("\"",iCur1+7);
			if (iCur1 != -1 && iCur2 != -1 && iCur1 < end && iCur2 < end)
				tcsES = s.substring(iCur1+7,iCur2);
			
			iCur1 = s.indexOf("<Text>",pos);
			iCur2 = s.indexOf("</Text>",iCur1+6);
			if (iCur1 != -1 && iCur2 != -1 && iCur1 < end && iCur2 < end)
				tcsETXT = s.substring(iCur1+6,iCur2);
			
			iCur1 = s.indexOf("<Icon1>",pos);
			iCur2 = s.indexOf("</Icon1>",iCur1+7);
			if (iCur1 != -1 && iCur2 != -1 && iCur1 < end && iCur2 < end)
				tcsEI1 = s.substring(iCur1+7,iCur2);
			
			iCur1 = s.indexOf("<Icon2>",pos);
			iCur2 = s.indexOf("</Icon2>",iCur1+7);
			if (iCur1 != -1 && iCur2 != -1 && iCur1 < end && iCur2 < end)
				tcsEI2 = s.substring(iCur1+7,iCur2);

			// Mögliche Icons
			if (tcsEI1 != null || tcsEI2 != null)
				tcsEIA = new String[]{tcsEI1,tcsEI2};

			iCur1 = pos;
			// Each link is the text between the closing > of a <Link1Klick ...> tag and its
			// </Link1Klick>, so attributes on the opening tag are skipped. Only tags that start
			// before end are taken.
			while (( (iCur1 = s.indexOf("<Link1Klick",iCur1)) != -1) && (iCur1 < end)) {
				iCur2 = s.indexOf(">",iCur1);
				iCur2++;
				iCur1 = iCur2;
				iCur2 = s.indexOf("</Link1Klick>",iCur1);
				if (iCur1 != -1 && iCur2 != -1)
					tcsL1.add(s.substring(iCur1,iCur2));
			}
			
			iCur1 = pos;
			while (( (iCur1 = s.indexOf("<Link2Klick",iCur1)) != -1) && (iCur1 < end)) {
				iCur2 = s.indexOf(">",iCur1);
				iCur2++;
				iCur1 = iCur2;
				iCur2 = s.indexOf("</Link2Klick>",iCur1);
				if (iCur1 != -1 && iCur2 != -1)
					tcsL2.add(s.substring(iCur1,iCur2));
			}

			if (tcsL1.size() > 0) {
				tcsAL1 = (String[])tcsL1.toArray(new String[tcsL1.size()]);
			}
			
			if (tcsL2.size() > 0) {
				tcsAL2 = (String[])tcsL2.toArray(new String[tcsL2.size()]);
			}
			
			// Link2Klick texts become links and Link1Klick texts become moLinks; an element with
			// no links of a kind gets null for that list.
			TCSElement element = new TCSElement(tcsEADR,tcsES,tcsEIA,tcsETXT,tcsAL2,tcsAL1);
			
			// Liste löschen
			tcsL1.clear();
			// Clearing the lists and nulling the arrays stops one element's links from carrying
			// over to the next.
			tcsL2.clear();
			// Arrays zerstören
			tcsAL1 = null;
			tcsAL2 = null;
			
			if (this.listener == null)
				this.tcs.sendTCSCommand(new TCSCommand(element),this.serverName,false);
			else
				this.listener.tcsCommand(new TCSCommand(element));
		}
	}
	
	public void processIcons(String s) {

		int iCur1 = 0;
		int iCur2 = 0;
		String iName = null;
		String iContent = null;
		
		// The name is the quoted Name value, and the content is everything from the > after that
		// name up to </ICON>. The next search resumes at that </ICON>.
		while ((iCur1 = s.indexOf("<ICON",iCur2)) != -1) {
			iCur2 = s.indexOf("Name=\"",iCur1) + 6;
			iCur1 = s.indexOf("\"",iCur2);
			iName = s.substring(iCur2,iCur1);
			
			iCur1 = s.indexOf(">",iCur1) + 1;
			iCur2 = s.indexOf("</ICON>",iCur1);
			iContent = s.substring(iCur1,iCur2);
			
			if (this.listener == null)
				this.tcs.sendTCSCommand(new TCSCommand(new TCSIcon(iName, iContent)),this.serverName,false);
			else
				this.listener.tcsCommand(new TCSCommand(new TCSIcon(iName, iContent)));
		}
		
	}
	
	public void processStyles(String s) {
		
		int iCur1 = 0;
		int iCur2 = 0;
		int pos = 0;
		int end = 0;
		String sContent = null;
		int iType = Font.PLAIN;
		int iSize = 12;

		String sName = null;
		String sBgcolor = null;
		String sColor = null;
		String sFont = null;
		String sSize = null;
		String sType = null;
		String sIcon1 = null;
		String sIcon2 = null;
		
		// Values not found in a style are kept from the previous style
		while ((iCur1 = s.indexOf("<STYLE",pos)) != -1) {
			// These are reset for each style, so until a Size text has been seen, or where it is no
			// number, the size is 12, and until a Type text has been seen the type is Font.PLAIN.
			iType = Font.PLAIN;
			iSize = 12;
			// As with elements, a field counts only before this style's </STYLE>, and without a
			// Name of its own the style keeps the previous name and the searches start inside it.
			end = s.indexOf("</STYLE>",iCur1);
			pos = s.indexOf("Name=\"",iCur1);
			iCur2 = s.indexOf("\"",pos+6);
			if (pos != -1 && pos < end && iCur2 < end)
				sName = s.substring(pos+6,iCur2);
			else
				pos = iCur1+1;
			
			iCur1 = s.indexOf("<BGColor>",pos);
			iCur2 = s.indexOf("</BGColor>",iCur1+9);
			if (iCur1 != -1 && iCur2 != -1 && iCur1 < end && iCur2 < end)
				sBgcolor = s.substring(iCur1+9,iCur2);
	
			iCur1 = s.indexOf("<Color>",pos);
			iCur2 = s.indexOf("</Color>",iCur1+7);
			if (iCur1 != -1 && iCur2 != -1 && iCur1 < end && iCur2 < end)
				sColor = s.substring(iCur1+7,iCur2);
		
			iCur1 = s.indexOf("<Font>",pos);
			iCur2 = s.indexOf("</Font>",iCur1+6);
			if (iCur1 != -1 && iCur2 != -1 && iCur1 < end && iCur2 < end)
				sFont = s.substring(iCur1+6,iCur2);

			iCur1 = s.indexOf("<Size>",pos);
			iCur2 = s.indexOf("</Size>",iCur1+6);
			if (iCur1 != -1 && iCur2 != -1 && iCur1 < end && iCur2 < end)
				sSize = s.substring(iCur1+6,iCur2);
			if (sSize != null) {
				try {
					iSize = Integer.parseInt(sSize.trim());
				} catch(NumberFormatException e) { }
			}
			
			iCur1 = s.indexOf("<Type>",pos);
			iCur2 = s.indexOf("</Type>",iCur1+6);
			if (iCur1 != -1 && iCur2 != -1 && iCur1 < end && iCur2 < end)
				sType = s.substring(iCur1+6,iCur2);
			// The words are matched as substrings anywhere in the text, so "bold italic" gives
			// Font.BOLD | Font.ITALIC = 3; "plain" adds nothing because Font.PLAIN is 0.
			if (sType != null) {
				if (sType.indexOf("bold",0) != -1)
					iType = iType | Font.BOLD;
				if (sType.indexOf("italic",0) != -1)
					iType = iType | Font.ITALIC;
				if (sType.indexOf("plain",0) != -1)
					iType = iType | Font.PLAIN;
			}
			
			iCur1 = s.indexOf("<Icon1>",pos);
			iCur2 = s.indexOf("</Icon1>",iCur1+7);
			if (iCur1 != -1 && iCur2 != -1 && iCur1 < end && iCur2 < end)
				sIcon1 = s.substring(iCur1+7,iCur2);

			iCur1 = s.indexOf("<Icon2>",pos);
			iCur2 = s.indexOf("</Icon2>",iCur1+7);
			if (iCur1 != -1 && iCur2 != -1 && iCur1 < end && iCur2 < end)
				sIcon2 = s.substring(iCur1+7,iCur2);
		
			// Colors are passed on as "r,g,b" strings for TCSStyle to convert. The icon pair holds
			// null where no Icon1 or Icon2 has been seen yet.
			if (this.listener == null)
				this.tcs.sendTCSCommand(new TCSCommand(new TCSStyle(sName, new String[]{sIcon1, sIcon2}, sBgcolor, sColor, sFont, iSize, iType)),this.serverName,false);
			else
				this.listener.tcsCommand(new TCSCommand(new TCSStyle(sName, new String[]{sIcon1, sIcon2}, sBgcolor, sColor, sFont, iSize, iType)));
		}
		
	}
	
}
