package com.britera.client.api;

import com.britera.client.BriteraManager;
import com.britera.client.base.BaseRest;
import com.britera.entity.db.ProductClass;
import com.britera.entity.rest.response.ResponseProductClass;

/**
 * REST client for the "productClass" resource with only the generic BaseRest operations.
 */
public class ProductClassRest extends BaseRest<ProductClass, ResponseProductClass> {

    public ProductClassRest(BriteraManager manager) {
        // Class objects are passed because erasure hides ProductClass from BaseRest at run time;
        // "productClass" names the resource.
        super(manager, ProductClass.class, ResponseProductClass.class, ProductClass[].class, "productClass");
    }
}
