/*
 * Reports an invalid purchase and keeps four strings: productId, fortumoUserId, fortumoPaymentCode
 * and fortumoProductName. Jackson rebuilds it through the four named creator parameters and writes
 * the same four names back, while the i18n key is left out of the JSON. equals and hashCode
 * compare only these four fields, so two reports with the same purchase details are equal wherever
 * they were thrown.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class FortumoInvalidPurchaseException extends DomainException {
    private static final long serialVersionUID = -5844277796064463958L;

    private final String productId;
    private final String fortumoUserId;
    private final String fortumoPaymentCode;
    private final String fortumoProductName;

    /**
     * Each parameter binds to the JSON property of the same name; an absent property leaves its
     * field null, and every method here tolerates that.
     */
    @JsonCreator
    public FortumoInvalidPurchaseException(@JsonProperty("productId") String productId, @JsonProperty("fortumoUserId") String fortumoUserId,
                                           @JsonProperty("fortumoPaymentCode") String fortumoPaymentCode,
                                           @JsonProperty("fortumoProductName") String fortumoProductName) {
        super();
        this.productId = productId;
        this.fortumoUserId = fortumoUserId;
        this.fortumoPaymentCode = fortumoPaymentCode;
        this.fortumoProductName = fortumoProductName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact class, so a subclass instance never equals a plain one because the
        // class is not final. Fields are then compared in the order payment code, product name,
        // user id, product id, stopping at the first mismatch.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FortumoInvalidPurchaseException other = (FortumoInvalidPurchaseException) obj;
        if (this.fortumoPaymentCode == null) {
            if (other.fortumoPaymentCode != null) {
                return false;
            }
        } else if (!this.fortumoPaymentCode.equals(other.fortumoPaymentCode)) {
            return false;
        }
        if (this.fortumoProductName == null) {
            if (other.fortumoProductName != null) {
                return false;
            }
        } else if (!this.fortumoProductName.equals(other.fortumoProductName)) {
            return false;
        }
        if (this.fortumoUserId == null) {
            if (other.fortumoUserId != null) {
                return false;
            }
        } else if (!this.fortumoUserId.equals(other.fortumoUserId)) {
            return false;
        }
        if (this.productId == null) {
            if (other.productId != null) {
                return false;
            }
        } else if (!this.productId.equals(other.productId)) {
            return false;
        }
        return true;
    }

    @JsonProperty
    public String getFortumoPaymentCode() {
        return fortumoPaymentCode;
    }

    @JsonProperty
    public String getFortumoProductName() {
        return fortumoProductName;
    }

    @JsonProperty
    public String getFortumoUserId() {
        return fortumoUserId;
    }

    /**
     * JsonIgnore stops Jackson from writing an "i18nKey" property; the constant key still comes
     * back from this method after decoding.
     */
    @JsonIgnore
    public String getI18nKey() {
        return "fortumo_exception";
    }

    @JsonProperty
    public String getProductId() {
        return productId;
    }

    @Override
    public int hashCode() {
        // Uses the same field order as equals; all four null gives 31^4 = 923521, and larger
        // values wrap silently in int arithmetic.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fortumoPaymentCode == null) ? 0 : fortumoPaymentCode.hashCode());
        result = prime * result + ((fortumoProductName == null) ? 0 : fortumoProductName.hashCode());
        result = prime * result + ((fortumoUserId == null) ? 0 : fortumoUserId.hashCode());
        result = prime * result + ((productId == null) ? 0 : productId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FortumoInvalidPurchaseException [productId=" + productId + ", fortumoUserId=" + fortumoUserId
                + ", fortumoPaymentCode=" + fortumoPaymentCode + ", fortumoProductName=" + fortumoProductName + "]";
    }

}
