/*
 * Holds one app's id, name, image link and per-platform store data (an APK link and package, a
 * bundle, and iPhone and iPad store ids and links) in final fields filled once by the Jackson
 * creator constructor. The @JsonTypeInfo annotation with Id.CLASS makes Jackson write the concrete
 * class name alongside each serialized object and use that name to choose the class when reading
 * it back. equals and hashCode walk all ten fields in the same order with the same null handling,
 * and toString prints all of them.
 */
package com.obtazo.curry.model.openapi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * Represents an OpenAPI app created by the app developer.
 * <p>
 * The OpenAPI app holds store details for iPhone, iPad and Android.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class OpenApiAppDto implements IDataTransferObject {

    private static final long serialVersionUID = -392158763970972515L;

    private final String openApiAppId;
    private final String name;
    private final String apkUrl;
    private final String appBundle;
    private final String iPhoneStoreId;
    private final String iPhoneStoreUrl;
    private final String iPadStoreId;
    private final String iPadStoreUrl;
    private final String appPackage;
    private final String imageUrl;

    @JsonCreator
    public OpenApiAppDto(@JsonProperty("openApiAppId") String openApiAppId, @JsonProperty("name") String name,
            @JsonProperty("imageUrl") String imageUrl, @JsonProperty("appPackage") String appPackage,
            @JsonProperty("apkUrl") String apkUrl, @JsonProperty("appBundle") String appBundle,
            @JsonProperty("iPhoneStoreId") String iPhoneStoreId, @JsonProperty("iPhoneStoreUrl") String iPhoneStoreUrl,
            @JsonProperty("iPadStoreId") String iPadStoreId, @JsonProperty("iPadStoreUrl") String iPadStoreUrl) {
        super();
        this.openApiAppId = openApiAppId;
        this.name = name;
        this.apkUrl = apkUrl;
        this.appBundle = appBundle;
        this.iPhoneStoreId = iPhoneStoreId;
        this.iPhoneStoreUrl = iPhoneStoreUrl;
        this.iPadStoreId = iPadStoreId;
        this.iPadStoreUrl = iPadStoreUrl;
        this.appPackage = appPackage;
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses exact class comparison rather than instanceof, so a subclass instance never
        // compares equal to an instance of this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        OpenApiAppDto other = (OpenApiAppDto) obj;
        // Fields are compared in the same order hashCode uses them. Two nulls match, a null
        // against a value does not, and the first mismatch returns false.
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
        return true;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getAppBundle() {
        return appBundle;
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

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each step multiplies the running value by 31 and adds the field's hash, using 0 for
        // null, and wraps on int overflow. For example, with only apkUrl set to "a" (hash 97) and
        // every other field null, the first step gives 31+97 = 128, and each of the nine later
        // steps multiplies by 31.
        result = prime * result + ((apkUrl == null) ? 0 : apkUrl.hashCode());
        result = prime * result + ((appBundle == null) ? 0 : appBundle.hashCode());
        result = prime * result + ((appPackage == null) ? 0 : appPackage.hashCode());
        result = prime * result + ((iPadStoreId == null) ? 0 : iPadStoreId.hashCode());
        result = prime * result + ((iPadStoreUrl == null) ? 0 : iPadStoreUrl.hashCode());
        result = prime * result + ((iPhoneStoreId == null) ? 0 : iPhoneStoreId.hashCode());
        result = prime * result + ((iPhoneStoreUrl == null) ? 0 : iPhoneStoreUrl.hashCode());
        result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((openApiAppId == null) ? 0 : openApiAppId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Fields print in a different order from the one equals and hashCode use, starting with id
        // and name. A null field prints as the text null.
        return "OpenApiAppDto [openApiAppId=" + openApiAppId + ", name=" + name + ", appBundle=" + appBundle + ", appPackage="
                + appPackage + ", apkUrl=" + apkUrl + ", iPhoneStoreId=" + iPhoneStoreId + ", iPhoneStoreUrl=" + iPhoneStoreUrl
                + ", iPadStoreId=" + iPadStoreId + ", iPadStoreUrl=" + iPadStoreUrl + ", imageUrl=" + imageUrl + "]";
    }

}
