/*
 * Builds a PromoItem for the given game id and has it fill itself from the JSON object.
 */
package com.zalvanex.lib.tool;

import android.content.Context;

import com.zalvanex.lib.promo.PromoItem;

import org.json.JSONObject;

public class PromoJSONParser {
	public static PromoItem doParse(Context context, JSONObject jsonObj, String gameId){
		PromoItem promoItem = new PromoItem(gameId);
		promoItem.parse(jsonObj, context);
		return promoItem;
	}
}
