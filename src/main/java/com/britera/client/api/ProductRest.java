package com.britera.client.api;

import com.britera.client.BriteraManager;
import com.britera.client.base.BaseRest;
import com.britera.entity.db.Product;
import com.britera.entity.rest.response.ResponseProduct;

/**
 * REST client for the "product" resource with only the generic BaseRest operations.
 */
public class ProductRest extends BaseRest<Product, ResponseProduct> {

    public ProductRest(BriteraManager manager) {
        // Class objects are passed because erasure hides Product from BaseRest at run time;
        // "product" names the resource.
        super(manager, Product.class, ResponseProduct.class, Product[].class, "product");
    }
}
