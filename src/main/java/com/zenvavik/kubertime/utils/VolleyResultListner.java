/*
 * Callback pair through which VolleyApi hands back reply text or error text.
 */
package com.zenvavik.kubertime.utils;

public interface VolleyResultListner {
    void Success(String result);

    void Error(String result);
}
