/*
 * Request for the cart item count. Its one getter returns a fixed store string.
 */
package com.solsarel.apps.storeappob.model.api.common;

public class RequestGetCartItemCounts
{
    public String getStore()
    {
        return "\u5b98\u7db2\u5927\u78bc";
    }
}
