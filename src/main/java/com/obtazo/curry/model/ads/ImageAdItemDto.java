/*
 * Represents an image advertisement as a value that Jackson builds through the annotated
 * constructor: its title, image and link URLs, a display cap and a time window in epoch
 * milliseconds. Callers decide whether to show it by calling isExpire with the current time and
 * isExceedDisplayCount with how often it has already been shown. Neither check changes any state.
 * Jackson tags the JSON with a type name, so the item can be read back through the IAdItemDto
 * interface.
 */
package com.obtazo.curry.model.ads;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class ImageAdItemDto implements IAdItemDto {

  private static final long serialVersionUID = 3773078531144049121L;

  private final Long adId;
  private final String title;
  private final String imageUrl;
  private final String linkUrl;
  /**
   * A value of zero or less means no cap; see isExceedDisplayCount.
   */
  private final int maxDisplayCount;
  /**
   * startTime and endTime are compared against Date.getTime(), so they are epoch milliseconds.
   */
  private final long startTime;
  private final long endTime;

  /**
   * Primitive parameters become 0 when the JSON omits them. That leaves the display count
   * uncapped, and an endTime of 0 makes isExpire true for any current time from the epoch onward.
   */
  @JsonCreator
  public ImageAdItemDto(@JsonProperty("adId") Long adId, @JsonProperty("title") String title,
      @JsonProperty("imageUrl") String imageUrl, @JsonProperty("linkUrl") String linkUrl,
      @JsonProperty("maxDisplayCount") int maxDisplayCount, @JsonProperty("startTime") long startTime,
      @JsonProperty("endTime") long endTime) {
    super();
    this.adId = adId;
    this.title = title;
    this.imageUrl = imageUrl;
    this.linkUrl = linkUrl;
    this.maxDisplayCount = maxDisplayCount;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  /**
   * Compares all seven fields: adId and the three strings are checked null-safely, and the numbers
   * by value.
   */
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
    ImageAdItemDto other = (ImageAdItemDto) obj;
    if (adId == null) {
      if (other.adId != null) {
        return false;
      }
    } else if (!adId.equals(other.adId)) {
      return false;
    }
    if (endTime != other.endTime) {
      return false;
    }
    if (imageUrl == null) {
      if (other.imageUrl != null) {
        return false;
      }
    } else if (!imageUrl.equals(other.imageUrl)) {
      return false;
    }
    if (linkUrl == null) {
      if (other.linkUrl != null) {
        return false;
      }
    } else if (!linkUrl.equals(other.linkUrl)) {
      return false;
    }
    if (maxDisplayCount != other.maxDisplayCount) {
      return false;
    }
    if (startTime != other.startTime) {
      return false;
    }
    if (title == null) {
      if (other.title != null) {
        return false;
      }
    } else if (!title.equals(other.title)) {
      return false;
    }
    return true;
  }

  @Override
  @JsonProperty
  public Long getAdId() {
    return adId;
  }

  @JsonProperty
  public long getEndTime() {
    return endTime;
  }

  @JsonProperty
  public String getImageUrl() {
    return imageUrl;
  }

  @JsonProperty
  public String getLinkUrl() {
    return linkUrl;
  }

  @JsonProperty
  public int getMaxDisplayCount() {
    return maxDisplayCount;
  }

  @JsonProperty
  public long getStartTime() {
    return startTime;
  }

  @JsonProperty
  public String getTitle() {
    return title;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((adId == null) ? 0 : adId.hashCode());
    // Each long time is folded to an int by XORing its high and low 32-bit halves before it is
    // mixed in.
    result = prime * result + (int) (endTime ^ (endTime >>> 32));
    result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
    result = prime * result + ((linkUrl == null) ? 0 : linkUrl.hashCode());
    result = prime * result + maxDisplayCount;
    result = prime * result + (int) (startTime ^ (startTime >>> 32));
    result = prime * result + ((title != null) ? title.hashCode() : 0);
    return result;
  }

  @Override
  public boolean isExceedDisplayCount(int currentAdItemDisplayCount) {
    // For example, a cap of 3 with 3 displays already shown gives true; a cap of 0 gives false for
    // any count, so the limit applies only when it is positive.
    return getMaxDisplayCount() > 0 && currentAdItemDisplayCount >= getMaxDisplayCount();
  }

  @Override
  public boolean isExpire(Date currentTime) {
    long currentTimeMillis = currentTime.getTime();
    // The window is exclusive at both ends, so an item counts as expired at exactly startTime or
    // endTime. For example, with start 1000 and end 2000 it is live only from 1001 to 1999.
    // currentTime must be non-null.
    return (currentTimeMillis >= endTime || currentTimeMillis <= startTime);
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("ImageAdItemDto [adId=").append(adId).append(", title=").append(title).append(", imageUrl=")
        .append(imageUrl).append(", linkUrl=").append(linkUrl).append(", maxDisplayCount=").append(maxDisplayCount)
        .append(", startTime=").append(startTime).append(", endTime=").append(endTime).append("]");
    return builder.toString();
  }

}
