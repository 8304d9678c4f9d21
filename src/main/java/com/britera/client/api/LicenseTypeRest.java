/*
 * Client wrapper for license types that adds nothing to BaseRest; the constructor only passes the
 * LicenseType classes and the string "licenseType".
 */
package com.britera.client.api;

import com.britera.client.BriteraManager;
import com.britera.client.base.BaseRest;
import com.britera.entity.db.LicenseType;
import com.britera.entity.rest.response.ResponseLicenseType;

public class LicenseTypeRest extends BaseRest<LicenseType, ResponseLicenseType> {

    public LicenseTypeRest(BriteraManager manager) {
        super(manager, LicenseType.class, ResponseLicenseType.class, LicenseType[].class, "licenseType");
    }
}
