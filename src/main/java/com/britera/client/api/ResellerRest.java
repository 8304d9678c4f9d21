package com.britera.client.api;

import com.britera.client.BriteraManager;
import com.britera.client.base.BaseRest;
import com.britera.entity.db.Reseller;
import com.britera.entity.rest.response.ResponseReseller;

/**
 * REST client for the "reseller" resource with only the generic BaseRest operations.
 */
public class ResellerRest extends BaseRest<Reseller, ResponseReseller> {

    public ResellerRest(BriteraManager manager) {
        // Class objects are passed because erasure hides Reseller from BaseRest at run time;
        // "reseller" names the resource.
        super(manager, Reseller.class, ResponseReseller.class, Reseller[].class, "reseller");
    }
}
