/*
 * Describes the same app data as OpenApiAppDto plus an app key, a secret key and a list of
 * signatures, thirteen values in all, each held in a final field set by a Jackson creator
 * constructor. Unlike OpenApiAppDto it carries no @JsonTypeInfo, so its JSON holds no class name.
 * equals and hashCode compare every field, both keys and the signature list included, with the
 * same null handling.
 */
package com.obtazo.curry.model.openapi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.List;

public class OpenApiAppFullDto implements IDataTransferObject {

  /**
   * Java serialization checks this value when reading a stream, so changing it makes previously
   * serialized instances of this class fail to load.
   */
  private static final long serialVersionUID = -392158763970972515L;
  private final String openApiAppId;
  private final String appKey;
  private final String secretKey;
  private final String name;
  private final String apkUrl;
  private final List<String> signatures;
  private final String appBundle;
  private final String iPhoneStoreId;
  private final String iPhoneStoreUrl;
  private final String iPadStoreId;
  private final String iPadStoreUrl;
  private final String appPackage;
  private final String imageUrl;

  @JsonCreator
  public OpenApiAppFullDto(@JsonProperty("openApiAppId") String openApiAppId,
      @JsonProperty("appKey") String appKey, @JsonProperty("secretKey") String secretKey,
      @JsonProperty("name") String name,
      @JsonProperty("imageUrl") String imageUrl,
      @JsonProperty("appPackage") String appPackage,
      @JsonProperty("apkUrl") String apkUrl,
      @JsonProperty("signatures") List<String> signatures,
      @JsonProperty("appBundle") String appBundle,
      @JsonProperty("iPhoneStoreId") String iPhoneStoreId,
      @JsonProperty("iPhoneStoreUrl") String iPhoneStoreUrl,
      @JsonProperty("iPadStoreId") String iPadStoreId,
      @JsonProperty("iPadStoreUrl") String iPadStoreUrl) {
    super();
    this.openApiAppId = openApiAppId;
    this.appKey = appKey;
    this.secretKey = secretKey;
    this.name = name;
    this.apkUrl = apkUrl;
    // The list is kept by reference. Changes made to it after construction, through the caller's
    // list or through getSignatures, alter the results of equals, hashCode and toString.
    this.signatures = signatures;
    this.appBundle = appBundle;
    // Here the url fields are assigned before their id fields. The order has no effect, because
    // each assignment is independent of the others.
    this.iPhoneStoreUrl = iPhoneStoreUrl;
    this.iPhoneStoreId = iPhoneStoreId;
    this.iPadStoreUrl = iPadStoreUrl;
    this.iPadStoreId = iPadStoreId;
    this.appPackage = appPackage;
    this.imageUrl = imageUrl;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Uses exact class comparison, so a subclass instance is never equal to an instance of this
    // class.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final OpenApiAppFullDto other = (OpenApiAppFullDto) obj;
    if (apkUrl == null) {
      if (other.apkUrl != null) {
        return false;
      }
    } else if (!apkUrl.equals(other.apkUrl)) {
      return false;
    }
    if (appBundle == null) {
      if (other.appBundle != null) {
        return false;
      }
    } else if (!appBundle.equals(other.appBundle)) {
      return false;
    }
    if (appKey == null) {
      if (other.appKey != null) {
        return false;
      }
    } else if (!appKey.equals(other.appKey)) {
      return false;
    }
    if (appPackage == null) {
      if (other.appPackage != null) {
        return false;
      }
    } else if (!appPackage.equals(other.appPackage)) {
      return false;
    }
    if (iPadStoreId == null) {
      if (other.iPadStoreId != null) {
        return false;
      }
    } else if (!iPadStoreId.equals(other.iPadStoreId)) {
      return false;
    }
    if (iPadStoreUrl == null) {
      if (other.iPadStoreUrl != null) {
        return false;
      }
    } else if (!iPadStoreUrl.equals(other.iPadStoreUrl)) {
      return false;
    }
    if (iPhoneStoreId == null) {
      if (other.iPhoneStoreId != null) {
        return false;
      }
    } else if (!iPhoneStoreId.equals(other.iPhoneStoreId)) {
      return false;
    }
    if (iPhoneStoreUrl == null) {
      if (other.iPhoneStoreUrl != null) {
        return false;
      }
    } else if (!iPhoneStoreUrl.equals(other.iPhoneStoreUrl)) {
      return false;
    }
    if (imageUrl == null) {
      if (other.imageUrl != null) {
        return false;
      }
    } else if (!imageUrl.equals(other.imageUrl)) {
      return false;
    }
    if (name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!name.equals(other.name)) {
      return false;
    }
    if (openApiAppId == null) {
      if (other.openApiAppId != null) {
        return false;
      }
    } else if (!openApiAppId.equals(other.openApiAppId)) {
      return false;
    }
    // secretKey takes part in equality like any other field, so two records that differ only in
    // that key are not equal.
    if (secretKey == null) {
      if (other.secretKey != null) {
        return false;
      }
    } else if (!secretKey.equals(other.secretKey)) {
      return false;
    }
    // List equality compares elements pairwise in order, so the same signatures in a different
    // order make the records unequal.
    if (signatures == null) {
      if (other.signatures != null) {
        return false;
      }
    } else if (!signatures.equals(other.signatures)) {
      return false;
    }
    return true;
  }

  public String getApkUrl() {
    return apkUrl;
  }

  public String getAppBundle() {
    return appBundle;
  }

  public String getAppKey() {
    return appKey;
  }

  public String getAppPackage() {
    return appPackage;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getiPadStoreId() {
    return iPadStoreId;
  }

  public String getiPadStoreUrl() {
    return iPadStoreUrl;
  }

  public String getiPhoneStoreId() {
    return iPhoneStoreId;
  }

  public String getiPhoneStoreUrl() {
    return iPhoneStoreUrl;
  }

  public String getName() {
    return name;
  }

  public String getOpenApiAppId() {
    return openApiAppId;
  }

  /**
   * Returns the stored value as is; the masking applies to toString alone.
   */
  public String getSecretKey() {
    return secretKey;
  }

  public List<String> getSignatures() {
    return signatures;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses the same multiply-by-31-and-add scheme as the other records, over thirteen fields. The
    // signatures term uses List.hashCode, which depends on element order, so it stays in step with
    // the order-sensitive list equality in equals.
    result = (prime * result) + ((apkUrl == null) ? 0 : apkUrl.hashCode());
    result = (prime * result) + ((appBundle == null) ? 0 : appBundle.hashCode());
    result = (prime * result) + ((appKey == null) ? 0 : appKey.hashCode());
    result = (prime * result) + ((appPackage == null) ? 0 : appPackage.hashCode());
    result = (prime * result) + ((iPadStoreId == null) ? 0 : iPadStoreId.hashCode());
    result = (prime * result) + ((iPadStoreUrl == null) ? 0 : iPadStoreUrl.hashCode());
    result = (prime * result) + ((iPhoneStoreId == null) ? 0 : iPhoneStoreId.hashCode());
    result = (prime * result) + ((iPhoneStoreUrl == null) ? 0 : iPhoneStoreUrl.hashCode());
    result = (prime * result) + ((imageUrl == null) ? 0 : imageUrl.hashCode());
    result = (prime * result) + ((name == null) ? 0 : name.hashCode());
    result = (prime * result) + ((openApiAppId == null) ? 0 : openApiAppId.hashCode());
    result = (prime * result) + ((secretKey == null) ? 0 : secretKey.hashCode());
    result = (prime * result) + ((signatures == null) ? 0 : signatures.hashCode());
    return result;
  }

  /**
   * A null key prints as null rather than as the mask, so the output shows whether each key is
   * present without showing its value.
   */
  @Override
  public String toString() {
    // Every field appears in the output, signatures included; appKey and secretKey are masked.
    return "OpenApiAppFullDto [openApiAppId=" + openApiAppId + ", name=" + name + ", appBundle=" + appBundle
        + ", appPackage=" + appPackage + ", apkUrl=" + apkUrl + ", iPhoneStoreId=" + iPhoneStoreId + ", iPhoneStoreUrl="
        + iPhoneStoreUrl + ", iPadStoreId=" + iPadStoreId + ", iPadStoreUrl=" + iPadStoreUrl + ", imageUrl=" + imageUrl
        + ", appKey=" + ((appKey == null) ? null : "****") + ", secretKey="
        + ((secretKey == null) ? null : "****") + ", signatures=" + signatures + "]";
  }

}
