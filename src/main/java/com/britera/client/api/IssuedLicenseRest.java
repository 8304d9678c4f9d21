/*
 * Client wrapper for issued licenses that adds nothing to BaseRest, passing it the IssuedLicense
 * entity, response and array classes and the string "issuedLicense".
 */
package com.britera.client.api;

import com.britera.client.BriteraManager;
import com.britera.client.base.BaseRest;
import com.britera.entity.db.IssuedLicense;
import com.britera.entity.rest.response.ResponseIssuedLicense;

public class IssuedLicenseRest extends BaseRest<IssuedLicense, ResponseIssuedLicense> {

    public IssuedLicenseRest(BriteraManager manager) {
        super(manager, IssuedLicense.class, ResponseIssuedLicense.class, IssuedLicense[].class, "issuedLicense");
    }
}
