/*
 * Contract for refreshing, querying and cancelling promo campaigns; search results are delivered
 * to a DBManager.OnSearchListener.
 */
package com.zalvanex.lib.promo;

import com.zalvanex.lib.dao.DBManager;

public interface PromoAPI {
    public void updateCampaigns();
    public void getCurrentCampaigns(DBManager.OnSearchListener listener);
    public void cancelAll();
    public void dismiss();
}
