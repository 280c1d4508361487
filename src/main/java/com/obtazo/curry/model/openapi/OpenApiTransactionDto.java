/*
 * Records one purchase: the app and user it belongs to, the item, the currency, the purchase time,
 * the price both as a BigDecimal and as a raw string, and a free-form map of extra values. All
 * eleven values sit in final fields set once by the Jackson creator constructor and are exposed
 * through plain getters. equals and hashCode cover every field with null-safe checks in the same
 * order, and toString prints all of them.
 */
package com.obtazo.curry.model.openapi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * Represents a transaction of an account for an {@link OpenApiAppDto}.
 * <p>
 * The transaction has an {@link #extra} field to include developer's custom
 * data.
 */
public class OpenApiTransactionDto implements IDataTransferObject {

  private static final long serialVersionUID = -146159300590039297L;

  private final String openApiTransactionId;
  private final String openApiAppId;
  private final String username;
  private final String nickname;
  private final String appPurchaseId;
  private final String itemName;
  private final String currency;
  private final Date purchaseDate;
  /**
   * Values are typed Object, so their types depend on the JSON input. Under Jackson's default
   * binding, nested objects, arrays, numbers, strings and booleans arrive as maps, lists, numeric
   * wrappers, strings and booleans.
   */
  private final Map<String, Object> extra;
  private final BigDecimal price;
  /**
   * Kept alongside price as a separate String. Neither value is derived from the other, and equals
   * compares both of them.
   */
  private final String rawPrice;

  @JsonCreator
  public OpenApiTransactionDto(@JsonProperty("openApiTransactionId") String openApiTransactionId,
      @JsonProperty("openApiAppId") String openApiAppId, @JsonProperty("username") String username,
      @JsonProperty("nickname") String nickname,
      @JsonProperty("appPurchaseId") String appPurchaseId, @JsonProperty("itemName") String itemName,
      @JsonProperty("currency") String currency, @JsonProperty("purchaseDate") Date purchaseDate,
      @JsonProperty("extra") Map<String, Object> extra, @JsonProperty("price") BigDecimal price,
      @JsonProperty("rawPrice") String rawPrice) {
    super();
    this.openApiTransactionId = openApiTransactionId;
    this.openApiAppId = openApiAppId;
    this.username = username;
    this.nickname = nickname;
    this.appPurchaseId = appPurchaseId;
    this.itemName = itemName;
    this.currency = currency;
    // purchaseDate and extra are stored by reference. A later setTime on the Date or a put into
    // the map changes this object's equality and hash.
    this.purchaseDate = purchaseDate;
    this.extra = extra;
    this.price = price;
    this.rawPrice = rawPrice;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    OpenApiTransactionDto other = (OpenApiTransactionDto) obj;
    if (appPurchaseId == null) {
      if (other.appPurchaseId != null) {
        return false;
      }
    } else if (!appPurchaseId.equals(other.appPurchaseId)) {
      return false;
    }
    if (currency == null) {
      if (other.currency != null) {
        return false;
      }
    } else if (!currency.equals(other.currency)) {
      return false;
    }
    // Map equality compares entry sets, so key order does not matter, but each value's own equals
    // does.
    if (extra == null) {
      if (other.extra != null) {
        return false;
      }
    } else if (!extra.equals(other.extra)) {
      return false;
    }
    if (itemName == null) {
      if (other.itemName != null) {
        return false;
      }
    } else if (!itemName.equals(other.itemName)) {
      return false;
    }
    if (nickname == null) {
      if (other.nickname != null) {
        return false;
      }
    } else if (!nickname.equals(other.nickname)) {
      return false;
    }
    if (openApiAppId == null) {
      if (other.openApiAppId != null) {
        return false;
      }
    } else if (!openApiAppId.equals(other.openApiAppId)) {
      return false;
    }
    if (openApiTransactionId == null) {
      if (other.openApiTransactionId != null) {
        return false;
      }
    } else if (!openApiTransactionId.equals(other.openApiTransactionId)) {
      return false;
    }
    // BigDecimal.equals takes scale into account, so a price of 1.0 and a price of 1.00 make two
    // records unequal even though the amounts match.
    if (price == null) {
      if (other.price != null) {
        return false;
      }
    } else if (!price.equals(other.price)) {
      return false;
    }
    // Date equality compares the millisecond instant, so two dates one millisecond apart are
    // different.
    if (purchaseDate == null) {
      if (other.purchaseDate != null) {
        return false;
      }
    } else if (!purchaseDate.equals(other.purchaseDate)) {
      return false;
    }
    if (rawPrice == null) {
      if (other.rawPrice != null) {
        return false;
      }
    } else if (!rawPrice.equals(other.rawPrice)) {
      return false;
    }
    if (username == null) {
      if (other.username != null) {
        return false;
      }
    } else if (!username.equals(other.username)) {
      return false;
    }
    return true;
  }

  public String getAppPurchaseId() {
    return appPurchaseId;
  }

  public String getCurrency() {
    return currency;
  }

  public Map<String, Object> getExtra() {
    return extra;
  }

  public String getItemName() {
    return itemName;
  }

  public String getNickname() {
    return nickname;
  }

  public String getOpenApiAppId() {
    return openApiAppId;
  }

  public String getOpenApiTransactionId() {
    return openApiTransactionId;
  }

  public BigDecimal getPrice() {
    return price;
  }

  public Date getPurchaseDate() {
    return purchaseDate;
  }

  public String getRawPrice() {
    return rawPrice;
  }

  public String getUsername() {
    return username;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((appPurchaseId == null) ? 0 : appPurchaseId.hashCode());
    result = prime * result + ((currency == null) ? 0 : currency.hashCode());
    result = prime * result + ((extra == null) ? 0 : extra.hashCode());
    result = prime * result + ((itemName == null) ? 0 : itemName.hashCode());
    result = prime * result + ((nickname == null) ? 0 : nickname.hashCode());
    result = prime * result + ((openApiAppId == null) ? 0 : openApiAppId.hashCode());
    result = prime * result + ((openApiTransactionId == null) ? 0 : openApiTransactionId.hashCode());
    // price.hashCode also depends on scale, which keeps it in step with equals: 1.0 and 1.00 may
    // hash differently.
    result = prime * result + ((price == null) ? 0 : price.hashCode());
    result = prime * result + ((purchaseDate == null) ? 0 : purchaseDate.hashCode());
    result = prime * result + ((rawPrice == null) ? 0 : rawPrice.hashCode());
    result = prime * result + ((username == null) ? 0 : username.hashCode());
    return result;
  }

  @Override
  public String toString() {
    // extra prints through the map's own toString, and purchaseDate prints through Date.toString,
    // which renders the time in the JVM's default time zone.
    return "OpenApiTransactionDto [openApiTransactionId=" + openApiTransactionId + ", openApiAppId=" + openApiAppId
        + ", username=" + username + ", nickname=" + nickname + ", appPurchaseId=" + appPurchaseId + ", itemName="
        + itemName + ", currency=" + currency + ", purchaseDate=" + purchaseDate + ", extra=" + extra + ", price="
        + price + ", rawPrice=" + rawPrice + "]";
  }

}
