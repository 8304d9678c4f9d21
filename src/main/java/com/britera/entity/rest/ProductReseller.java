package com.britera.entity.rest;

import com.britera.entity.db.Product;
import com.britera.entity.db.Reseller;

/**
 * A product together with its reseller, sent as one request body.
 */
public class ProductReseller {

    /**
     * Only written as JSON: with final fields and no no-arg constructor, Jackson cannot read it
     * back by default.
     */
    private final Product product;
    private final Reseller reseller;

    public ProductReseller(Product product, Reseller reseller) {
        this.product = product;
        this.reseller = reseller;
    }

    public Product getProduct() {
        return product;
    }

    public Reseller getReseller() {
        return reseller;
    }
}
