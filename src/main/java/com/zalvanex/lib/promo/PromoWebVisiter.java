/*
 * Issues the promo config request through the WebApiClient singleton and attaches either an XML or
 * a JSON result parser; each parser forwards its results to the given Handler.
 */
package com.zalvanex.lib.promo;

import android.content.Context;
import android.os.Handler;

import com.zalvanex.lib.connection.WebApiClient;
import com.zalvanex.lib.connection.response.JSONResultParser;
import com.zalvanex.lib.connection.response.XMLResponseListener;
import com.zalvanex.lib.connection.response.XMLResultParser;
import com.zalvanex.lib.connection.response.json.JSONObjectResponseListener;

public class PromoWebVisiter {

    private static final String JSON_KEY = "promoList";

    /**
     * Public and not final, so the address can be reassigned at runtime; getXmlStream and
     * getJsonStream both request this same address.
     */
    public static String API_ADDRESS = "https://promo.example/app-promo/promoConfig.json";

    private WebApiClient mWebApi;
    private Context mContext;

    public PromoWebVisiter(Context context) {
        mContext = context;
        mWebApi = WebApiClient.getInstance(context);
    }

    public void getXmlStream(Handler handler) {
        mWebApi.requestResponse(API_ADDRESS, createXMLParser(handler));
    }

    public void getJsonStream(Handler handler) {
        mWebApi.requestResponse(API_ADDRESS, createJsonParser(handler));
    }

    public void canelRequest() {
        mWebApi.cancelRequest();
    }

    private XMLResultParser createXMLParser(Handler handler) {
        return new XMLResultParser(new XMLResponseListener(mContext, handler));
    }

    private JSONResultParser createJsonParser(Handler handler) {
        // Reads the value under promoList as a JSON object and passes it, with the context and
        // handler, to JSONObjectResponseListener.
        return new JSONResultParser(JSON_KEY, JSONResultParser.ResponseJsonType.JSON_OBJECT,
                new JSONObjectResponseListener(mContext, handler));
    }
}
