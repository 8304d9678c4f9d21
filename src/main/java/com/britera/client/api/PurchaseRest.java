package com.britera.client.api;

import com.britera.client.BriteraManager;
import com.britera.client.base.BaseRest;
import com.britera.entity.db.Purchase;
import com.britera.entity.rest.response.ResponsePurchase;

/**
 * REST client for the "purchase" resource with only the generic BaseRest operations.
 */
public class PurchaseRest extends BaseRest<Purchase, ResponsePurchase> {

    public PurchaseRest(BriteraManager manager) {
        // Class objects are passed because erasure hides Purchase from BaseRest at run time;
        // "purchase" names the resource.
        super(manager, Purchase.class, ResponsePurchase.class, Purchase[].class, "purchase");
    }
}
