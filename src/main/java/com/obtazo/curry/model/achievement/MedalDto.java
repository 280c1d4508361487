/*
 * Describes a medal as a value that Jackson builds through the annotated constructor: its code,
 * icon thumbnail URL, display name, description and a raw type string. The type is kept as text
 * and is turned into a MedalType only on demand by resolveType. Because of this, unknown or
 * missing type strings still deserialize, and they fall back to NORMAL when resolved. Equality and
 * hashing cover all five fields, and a null field matches only another null.
 */
package com.obtazo.curry.model.achievement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.rpc.IDataTransferObject;

public class MedalDto implements IDataTransferObject {
  private static final long serialVersionUID = -4757967346505141539L;

  private final String code;
  private final ThumbnailUrl iconUrl;
  private final String medalType;
  private final String name;
  private final String description;

  /**
   * medalType is stored exactly as received, with no validation, so equals, hashCode and toString
   * see the original text even when resolveType would map it to NORMAL.
   */
  @JsonCreator
  public MedalDto(
      @JsonProperty("code") String code,
      @JsonProperty("iconUrl") ThumbnailUrl iconUrl,
      @JsonProperty("medalType") String medalType,
      @JsonProperty("name") String name,
      @JsonProperty("description") String description) {

    super();
    this.code = code;
    this.iconUrl = iconUrl;
    this.medalType = medalType;
    this.name = name;
    this.description = description;
  }

  public String getCode() {
    return code;
  }

  public ThumbnailUrl getIconUrl() {
    return iconUrl;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Kept private; the only public view of the type is resolveType.
   */
  private String getMedalType () {
    return medalType;
  }

  /**
   * Maps the stored string through MedalType.resolve; for example "PRIME" gives PRIME, while
   * "prime", null or any other text gives NORMAL.
   */
  public MedalType resolveType () {
    return MedalType.resolve(this.medalType);
  }

  /**
   * For the medalType clause, the result is true when both strings are null, or when this one is
   * non-null and equals the other's. All other fields use the same null-safe string or URL
   * comparison.
   */
  @Override
  public boolean equals (Object o) {
    boolean result = false;
    // self check
    if (this == o) {
      result = true;
    } else if (o == null || getClass() != o.getClass()) {
      // null check and cast to same type check
      result = false;
    } else {
      final MedalDto medalDto = (MedalDto) o;
      // member check
      result = (((this.name != null) ? this.name.equals(medalDto.name) : (medalDto.name == null)) &&
                ((this.description != null) ? this.description.equals(medalDto.description) : (medalDto.description == null)) &&
                ((this.code != null) ? this.code.equals(medalDto.code) : (medalDto.code == null)) &&
                ((this.iconUrl != null) ? (this.iconUrl.equals(medalDto.iconUrl)) : (medalDto.iconUrl == null)) &&
                ((this.medalType == null) ? (medalDto.medalType == null) : !(this.medalType == null) && (this.medalType.equals(medalDto.medalType))));
    }

    return result;
  }

  @Override
  public int hashCode() {
    // Mixes name, description, code, iconUrl and medalType in that order with multiplier 31, and
    // each null field adds 0, so a medal with all five fields null hashes to 0.
    int result = (this.name != null) ? this.name.hashCode() : 0;
    result = 31 * result + ((this.description != null) ? this.description.hashCode() : 0);
    result = 31 * result + ((this.code != null) ? this.code.hashCode() : 0);
    result = 31 * result + ((this.iconUrl != null) ? this.iconUrl.hashCode() : 0);
    result = 31 * result + ((this.medalType != null) ? this.medalType.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "MedalDto{" +
      "name='" + name + '\'' +
      ", description='" + description + '\'' +
      ", code='" + code + '\'' +
      ", iconUrl='" + iconUrl + '\'' +
      ", medalType='" + medalType + '\'' +
      '}';
  }
}
