package com.britera.client.api;

import com.britera.client.BriteraManager;
import com.britera.client.base.BaseRest;
import com.britera.entity.db.UserLevel;
import com.britera.entity.rest.response.ResponseUserLevel;

/**
 * REST client for the "userLevel" resource with only the generic BaseRest operations.
 */
public class UserLevelRest extends BaseRest<UserLevel, ResponseUserLevel> {

    public UserLevelRest(BriteraManager manager) {
        // Class objects are passed because erasure hides UserLevel from BaseRest at run time;
        // "userLevel" names the resource.
        super(manager, UserLevel.class, ResponseUserLevel.class, UserLevel[].class, "userLevel");
    }
}
