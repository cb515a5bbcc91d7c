/*
 * Adds an untyped Result body to the base reply, and callers inspect it themselves.
 */
package com.solsarel.apps.storeappob.model.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseBaseHasResult extends ResponseBase implements Serializable
{
    /**
     * Because the type is Object, Gson stores a JSON object as a map and a number as a Double.
     */
    @SerializedName(value = "Result")
    public Object result;

    public Object getResult(){return  this.result;}
}
