/*
 * Request for linking an account: an account, a password, a third-party id and an int type. It
 * also carries two fixed values, edm of 1 and platform "app". The fixed values are final with
 * getters only, so every instance sends the same pair. The other four stay null or 0 until the
 * four-argument constructor or the setters fill them.
 */
package com.solsarel.apps.storeappob.model.api.common;

public class RequestLinking
{
    private final int edm = 1;
    private final String platform = "app";
    private String account;
    private String password;
    private String idOfThreeParty;
    private int type;

    public RequestLinking()
    {

    }

    public RequestLinking(String account, String password, String idOfThreeParty, int type)
    {
        this.account = account;
        this.password = password;
        this.idOfThreeParty = idOfThreeParty;
        this.type = type;
    }

    public int getEdm()
    {
        return this.edm;
    }

    public String getPlatform()
    {
        return this.platform;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIdOfThreeParty() {
        return idOfThreeParty;
    }

    public void setIdOfThreeParty(String idOfThreeParty) {
        this.idOfThreeParty = idOfThreeParty;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
