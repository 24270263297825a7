/*
 * Turns an XML config stream into a PromoItem for one game id. The DOM parser reads the whole
 * stream, then PromoItem.parse fills the new item from the root element with the help of the
 * context. OnParseListener is how a result is reported, as an item on success or as a failure.
 */
package com.zalvanex.lib.tool;

import android.content.Context;

import com.zalvanex.lib.promo.PromoItem;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class PromoXMLParser {

	public interface OnParseListener {
		void onParseSuccess(PromoItem item);
		void onParseFailed();
	}

	/**
	 * Returns null when the stream is not readable XML; whatever PromoItem.parse throws reaches
	 * the caller.
	 */
	public static PromoItem doParse(Context context, InputStream is, String gameId){
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			e.printStackTrace();
			return null;
		}
		PromoItem promoItem = new PromoItem(gameId);
		promoItem.parse(doc.getDocumentElement(), context);
		return promoItem;
	}
}
