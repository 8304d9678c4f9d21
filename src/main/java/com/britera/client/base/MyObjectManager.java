package com.britera.client.base;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson mapper for the REST communication; JSON properties that a class does not hold are ignored.
 */
public class MyObjectManager extends ObjectMapper {

    public MyObjectManager() {
        // Without this, Jackson throws on any server field that the entity classes lack.
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
