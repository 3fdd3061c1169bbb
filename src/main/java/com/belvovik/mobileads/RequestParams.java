/*
 * Builds the query parameters of a conversion request, with the campaign id and type under fixed
 * keys, in a new mutable map on each call.
 */
package com.belvovik.mobileads;

import java.util.HashMap;
import java.util.Map;

/**
 * The built-in parameters of the SDK's requests.
 */
public final class RequestParams {

    public static Map<String, String> forConversion(String campaignID, String conversionType) {
        Map<String, String> params = new HashMap<>();
        params.put("campaign", campaignID);
        params.put("type", conversionType);
        return params;
    }
}
