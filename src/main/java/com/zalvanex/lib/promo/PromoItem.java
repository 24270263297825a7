/*
 * Models the promo configuration for one game and fills it from either a JSON object or an XML DOM
 * element. The top-level parse compares the feed's updatedTime with the time stored in
 * ConfigManager and stops when the feed is not newer. Otherwise it builds CampaignItem objects,
 * each holding the GameInfo chosen for this item's gameId. Each GameInfo splits its images into
 * horizontal and vertical ImageInfo lists. CampaignItem and GameInfo are inner classes that read
 * the enclosing item's gameId, so they can only be created through a PromoItem instance.
 */
package com.zalvanex.lib.promo;

import android.content.Context;

import com.zalvanex.lib.tool.ConfigManager;
import com.zalvanex.lib.tool.PromoDateFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PromoItem {
    /**
     * A static nested class, so it can be built without a PromoItem; orientation is 1 for vertical
     * images and 0 otherwise.
     */
    public static class ImageInfo {
        public String url;
        public String filePath;
        public String duration;
        public int width;
        public int height;
        public int orientation = 0;

        public void parse(JSONObject image) throws JSONException{
            // Only the exact string Vertical gives 1; any other value, including a different
            // letter case, gives 0.
            String orientationString = image.getString("orientation");
            if("Vertical".equals(orientationString)) {
                orientation = 1;
            } else {
                orientation = 0;
            }
            // width and height arrive as strings; a non-numeric value throws
            // NumberFormatException, which is not a JSONException.
            width = Integer.parseInt(image.getString("width"));
            height = Integer.parseInt(image.getString("height"));
            url = image.getString("url");
        }
        /**
         * Reads only the direct children named width, height and url. Whitespace text nodes and
         * unknown elements match no name and are ignored, and a missing child leaves its field at
         * its previous value.
         */
        public void parse(Element element) {
            orientation = "Vertical".equals(element.getAttribute("orientation")) ? 1 : 0;
            NodeList nodes = element.getChildNodes();
            for(int i = 0; i != nodes.getLength(); i++) {
                Node childNode = nodes.item(i);
                String nodeName = childNode.getNodeName();
                if(nodeName.equals("width")) {
                    width = Integer.parseInt(childNode.getTextContent());
                } else if(nodeName.equals("height")) {
                    height = Integer.parseInt(childNode.getTextContent());
                } else if(nodeName.equals("url")) {
                    url = childNode.getTextContent();
                }
            }
        }
    }

    public class GameInfo {
        public List<ImageInfo> images;
        public List<ImageInfo> hImages;
        public List<ImageInfo> vImages;
        public String imageDuration;
        /**
         * Records whether the JSON game's id list contains the enclosing item's gameId; the XML
         * parse never sets it.
         */
        public boolean hasNeedResource = false;
        public GameInfo() {
            images = new ArrayList<ImageInfo>();
            hImages = new ArrayList<ImageInfo>();
            vImages = new ArrayList<ImageInfo>();
        }
        /**
         * Matches the enclosing PromoItem's gameId against the gameId.item array. If nothing
         * matches, it returns with hasNeedResource false and reads no images, so callers must
         * check that flag.
         */
        public void parse(JSONObject game) throws JSONException {
            JSONObject gameIds = game.getJSONObject("gameId");
            JSONArray gameIdArray = gameIds.getJSONArray("item");
            for(int i = 0; i != gameIdArray.length(); i++) {
                String gameIdString = gameIdArray.getString(i);
                if(gameId.equals(gameIdString)){
                    hasNeedResource = true;
                    break;
                }
            }
            if(!hasNeedResource) return;
            imageDuration = game.getString("imageMinimumDuration");
            JSONObject imagesNode = game.getJSONObject("images");
            JSONArray imagesArray = imagesNode.getJSONArray("image");
            for(int i = 0; i != imagesArray.length(); i++) {
                JSONObject imageNode = imagesArray.getJSONObject(i);
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.parse(imageNode);
                // Example: an image with orientation Vertical goes to vImages; one with Horizontal
                // or any other value goes to hImages.
                if(imageInfo.orientation == 1) {
                    vImages.add(imageInfo);
                } else {
                    hImages.add(imageInfo);
                }
            }
        }

        /**
         * Unlike the JSON path, this does no gameId check, because the caller chooses the game
         * element. getElementsByTagName searches all descendants, so image elements nested deeper
         * inside images are also collected.
         */
        public void parse(Element element) {
            NodeList nodes = element.getChildNodes();
            for(int i = 0; i != nodes.getLength(); i++) {
                Node childNode = nodes.item(i);
                String nodeName = childNode.getNodeName();
                if(nodeName.equals("imageMinimumDuration")) {
                    imageDuration = childNode.getTextContent();
                } else if(nodeName.equals("images")){
                    Element imagesElement = (Element)childNode;
                    NodeList imageNodes = imagesElement.getElementsByTagName("image");
                    for(int j = 0; j != imageNodes.getLength(); j++) {
                        Element imageElement = (Element)imageNodes.item(j);
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.parse(imageElement);
                        if(imageInfo.orientation == 1) {
                            vImages.add(imageInfo);
                        } else {
                            hImages.add(imageInfo);
                        }
                    }
                }
            }
        }
    }
    public class CampaignItem{
        public String name;
        public String startTime;
        public String endTime;
        public GameInfo gameInfo;
        public boolean hasNeedResource = false;
        /**
         * Drops the campaign when the current time string sorts after eventEnd using a plain
         * String compareTo. This path never reads name.
         */
        public void parse(JSONObject campaign) throws JSONException{
            String currentTimeString = PromoDateFormat.getInstance().getCurrentTimeString();
            endTime =  campaign.getString("eventEnd");
            if(currentTimeString.compareTo(endTime) > 0){
                hasNeedResource = false;
                return;
            }
            startTime = campaign.getString("eventStart");

            JSONObject games = campaign.getJSONObject("games");
            JSONArray gameArray = games.getJSONArray("game");
            // Takes the first game whose id list contains gameId and stops; later games are not
            // parsed.
            for(int i = 0; i != gameArray.length(); i++) {
                JSONObject game = gameArray.getJSONObject(i);
                GameInfo gameInfo1 = new GameInfo();
                gameInfo1.parse(game);
                if(gameInfo1.hasNeedResource) {
                    hasNeedResource = true;
                    gameInfo = gameInfo1;
                    return;
                }
            }
        }

        /**
         * The XML path has no end-time check. A game whose Id attribute equals gameId is used;
         * otherwise the game with Id Default is used.
         */
        public void parse(Element element) {
            NodeList childNodes = element.getChildNodes();
            for(int i = 0; i != childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);
                String nodeName = childNode.getNodeName();
                if(nodeName.equals("name")) {
                    name = childNode.getTextContent();
                } else if(nodeName.equals("eventStart")) {
                    startTime = childNode.getTextContent();
                } else if(nodeName.equals("eventEnd")) {
                    endTime = childNode.getTextContent();
                } else if(nodeName.equals("games")){
                    gameInfo = new GameInfo();
                    Element defaultGameElement = null;
                    NodeList list = ((Element)childNode).getElementsByTagName("game");
                    // Example: games with Ids Default, A and B, and gameId B. Default is
                    // remembered, A is skipped, then B is parsed and the loop breaks. With gameId
                    // C nothing matches, so Default is parsed after the loop.
                    for(int j = 0; j != list.getLength(); j++) {
                        Element gameElement = (Element)list.item(j);
                        if(gameElement.getAttribute("Id").equals("Default")) {
                            defaultGameElement = gameElement;
                        } else if (gameElement.getAttribute("Id").equals(gameId)) {
                            hasNeedResource = true;
                            gameInfo.parse(gameElement);
                            break;
                        }
                    }
                    if(!hasNeedResource && defaultGameElement != null) {
                        hasNeedResource = true;
                        gameInfo.parse(defaultGameElement);
                    }
                }
            }
        }
    }

    /**
     * The inner classes match campaigns against this id.
     */
    public String gameId;
    public List<CampaignItem> mCampagins;
    public String updateTime;
    /**
     * PromoPhotoManager compares this count with the number of finished downloads before reporting
     * success.
     */
    public int imageCount;
    public int rotation;
    public boolean isUpdated;
    public boolean hasNeedResources;
    public PromoItem (String gameId) {
        this.gameId = gameId;
        imageCount = 0;
        // Kept as the default when the feed has no updatedTime.
        updateTime = "0";
        rotation = ConfigManager.TRIGGER_STATE_SEQUENCE;
        isUpdated = false;
        hasNeedResources = false;
        mCampagins = new ArrayList<CampaignItem>();
    }

    /**
     * Example: stored time 5 and feed updatedTime 7. Since 7 sorts after 5, isUpdated becomes true
     * and campaigns are parsed; a feed of 5 or 3 returns early with no campaigns. The comparison
     * is lexicographic, so 10 sorts before 9.
     */
    public void parse(JSONObject jsonRoot, Context context) {
        try {
            updateTime = jsonRoot.getString("updatedTime");
            String currentTime = ConfigManager.getInstance(context).getUpdatedTime();
            if(updateTime.compareTo(currentTime) <=0 ) {
                isUpdated = false;
                return;
            } else {
                isUpdated = true;
            }

            JSONArray promoArray = jsonRoot.getJSONArray("promo");

            for(int i = 0; i != promoArray.length(); i++) {
                JSONObject promo = promoArray.getJSONObject(i);
                // A rotation of 0 maps to TRIGGER_STATE_NO_SEQUENCE; any other integer maps to
                // TRIGGER_STATE_SEQUENCE.
                rotation = Integer.parseInt(promo.getString("rotation"));
                if(rotation == 0) {
                    rotation = ConfigManager.TRIGGER_STATE_NO_SEQUENCE;
                } else {
                    rotation = ConfigManager.TRIGGER_STATE_SEQUENCE;
                }
                JSONArray campaignArray = promo.getJSONArray("campaign");
                for(int j = 0; j != campaignArray.length(); j++){
                    CampaignItem campaignItem = new CampaignItem();
                    JSONObject campaignObj = campaignArray.getJSONObject(j);
                    campaignItem.parse(campaignObj);
                    if(campaignItem.hasNeedResource) {
                        hasNeedResources = true;
                        mCampagins.add(campaignItem);
                    }
                }
                // Stops after the first promo that yields at least one needed campaign, so later
                // promos are not read and rotation keeps that promo's value.
                if(hasNeedResources) return;
            }

        }catch (JSONException e){
            // A JSONException ends parsing where it occurred; fields and campaigns set before it
            // are kept.
            e.printStackTrace();
        }
    }

    /**
     * Children are handled in document order, so campaigns listed before updatedTime are added
     * before the freshness check can return. This path never sets hasNeedResources.
     */
    public void parse(Element doc, Context context) {
        NodeList nodes = doc.getChildNodes();
        for(int i = 0; i != nodes.getLength(); i++ ) {
            Node childNode = nodes.item(i);
            String nodeName = childNode.getNodeName();
            if(nodeName.equals("updatedTime")) {
                updateTime = childNode.getTextContent();
                String currentTime = ConfigManager.getInstance(context).getUpdatedTime();
                if(updateTime.compareTo(currentTime) <= 0 ) {
                    isUpdated = false;
                    return;
                } else {
                    isUpdated = true;
                }
            } else if(nodeName.equals("campaign")) {
                CampaignItem campaignItem = new CampaignItem();
                campaignItem.parse((Element)childNode);
                if(campaignItem.hasNeedResource) {
                    mCampagins.add(campaignItem);
                }
            } else if(nodeName.equals("rotation")) {
                rotation = Integer.parseInt(childNode.getTextContent());
                if(rotation == 0) {
                    rotation = ConfigManager.TRIGGER_STATE_NO_SEQUENCE;
                } else {
                    rotation = ConfigManager.TRIGGER_STATE_SEQUENCE;
                }
            }
        }
    }
}
