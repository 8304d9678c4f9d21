package com.britera.entity.rest;

/**
 * The full information of a user to register or unregister.
 */
public class FullUserInfo extends UserLogin {
}
