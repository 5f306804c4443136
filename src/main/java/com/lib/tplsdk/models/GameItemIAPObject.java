/*
 * Mutable holder for one in-app purchase record: character name, order id, product code, receipt
 * data and server code, plus the two int values isReview and client_version. The constructor sets
 * all seven fields at once, and each field has a plain getter and setter. Nothing is validated or
 * copied, so null strings and any int values are stored and returned exactly as given.
 */
package com.lib.tplsdk.models;

public class GameItemIAPObject {
    private String characterName;
    private int isReview;
    private String orderId;
    private String productCode;
    private String receiptData;
    private String serverCode;
    /**
     * Named in snake_case unlike the other fields, and the accessors getClient_version and
     * setClient_version keep that spelling.
     */
    private int client_version;

    /**
     * Argument order matters. isReview and client_version are both int, and five String parameters
     * sit in a row, so passing any two of the same type in the wrong order still compiles.
     */
    public GameItemIAPObject(String characterName, int isReview, String orderId, 
                             String productCode, String receiptData, String serverCode, 
                             int client_version) {
        this.characterName = characterName;
        this.isReview = isReview;
        this.orderId = orderId;
        this.productCode = productCode;
        this.receiptData = receiptData;
        this.serverCode = serverCode;
        this.client_version = client_version;
    }

    public String getCharacterName() {
        return characterName;
    }

    public int getIsReview() {
        return isReview;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public String getServerCode() {
        return serverCode;
    }

    public int getClient_version() {
        return client_version;
    }

    public void setCharacterName(String characterName) {
        this.characterName = characterName;
    }

    public void setIsReview(int isReview) {
        this.isReview = isReview;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setReceiptData(String receiptData) {
        this.receiptData = receiptData;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public void setClient_version(int client_version) {
        this.client_version = client_version;
    }

    @Override
    public String toString() {
        // Prints all seven fields with the strings quoted. A null field appears as the text null,
        // for example characterName='null'.
        return "GameItemIAPObject{" +
                "characterName='" + characterName + '\'' +
                ", isReview=" + isReview +
                ", orderId='" + orderId + '\'' +
                ", productCode='" + productCode + '\'' +
                ", receiptData='" + receiptData + '\'' +
                ", serverCode='" + serverCode + '\'' +
                ", client_version=" + client_version +
                '}';
    }
}
