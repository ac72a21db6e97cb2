/*
 * Collects either one ad or one click result from an XML response, in a mode fixed by the flag
 * given at construction. The name of the element that is open is held between start and end
 * events, and each text event is routed by that name. In ad mode a new AdItem is made at each
 * "channel" element, and its HTML, code, status and size are filled from child elements. In click
 * mode the "code" and "link" text is kept instead. The caller reads the results through the
 * getters once parsing returns.
 */
package cn.solrelin.adsystem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssKeywordParser extends DefaultHandler {

	/**
	 * Local name of the element now open. It is reset to "" at every end tag, so whitespace
	 * between elements matches no branch in characters.
	 */
	private String sCurTag;
	private AdItem adItem;
	private int iClick;
	private int iFlag;
	private String sLink;

	public RssKeywordParser() {
		
	}
	
	public RssKeywordParser(int iFlag) {
		this.iFlag=iFlag;
	}

	public AdItem getAd() {
		return adItem;
	}
	
	public int getClick() {
		return iClick;
	}
	
	public String getLink(){
		return sLink;
	}

	public void startDocument() throws SAXException {
		sCurTag = "";
	}

	public void endDocument() throws SAXException {
		// Nothing to do
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// localName is filled because the caller's factory is namespace-aware; with a parser that
		// is not, it could be empty and nothing would match.
		sCurTag = localName;
		if(iFlag==SolrelinAd.FLAG_LOAD_AD) {
			if (sCurTag.equals("channel")) {
				adItem = new AdItem();
			}
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		sCurTag = "";
	}

	/**
	 * SAX may split one text node over several calls, which is why description and guid add each
	 * chunk to what is stored rather than replace it.
	 */
	public void characters(char[] ch, int start, int length) {
		if(iFlag==SolrelinAd.FLAG_LOAD_AD) {
			if (sCurTag.equals("description")) {
				String sData = new String(ch, start, length);
				adItem.setData(adItem.getData() + sData);
			} else if (sCurTag.equals("guid")) {
				String sCode = new String(ch, start, length);
				adItem.setCode(adItem.getCode() + sCode);
			} else if (sCurTag.equals("status")) {
				adItem.setStatus(Integer.valueOf(new String(ch, start, length)));
			} else if (sCurTag.equals("width")) {
				adItem.setWidth(Integer.valueOf(new String(ch, start, length)));
			} else if (sCurTag.equals("height")) {
				adItem.setHeight(Integer
						.valueOf(new String(ch, start, length)));
			}
		} else if(iFlag==SolrelinAd.FLAG_GET_CLICKINFO) {
			if (sCurTag.equals("code")) {
				iClick = Integer.valueOf(new String(ch, start, length));
			} else if (sCurTag.equals("link")) {
				sLink = new String(ch, start, length);
			}
		}
	}
}
