/*
 * Immutable value object carrying one system notice whose body is HTML. Jackson builds it through
 * the annotated constructor and writes it back through the annotated getters, and the JsonTypeInfo
 * annotation puts its type name into the JSON. Equality and hashing both cover all four fields, so
 * two instances with the same title, system id, publish time and HTML compare equal and hash
 * alike.
 */
package com.obtazo.curry.notice;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME)
public class HtmlSystemNoticeDto implements ISystemNoticeDto {

  private static final long serialVersionUID = -8437576999672078226L;

  private final String title;
  private final String systemId;
  private final long publishTime;

  private final String htmlContent;

  @JsonCreator
  public HtmlSystemNoticeDto(
      @JsonProperty("title") String title,
      @JsonProperty("systemId") String systemId,
      @JsonProperty("publishTime") long publishTime,
      @JsonProperty("htmlContent") String htmlContent) {

    this.title = title;
    this.systemId = systemId;
    this.publishTime = publishTime;

    this.htmlContent = htmlContent;
  }

  @SuppressWarnings("hiding")
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    HtmlSystemNoticeDto other = (HtmlSystemNoticeDto) obj;
    // A null field equals only a null field, so each field is checked for null before equals is
    // called on it.
    if (htmlContent == null) {
      if (other.htmlContent != null)
        return false;
    } else if (!htmlContent.equals(other.htmlContent))
      return false;
    if (publishTime != other.publishTime)
      return false;
    if (systemId == null) {
      if (other.systemId != null)
        return false;
    } else if (!systemId.equals(other.systemId))
      return false;
    if (title == null) {
      if (other.title != null)
        return false;
    } else if (!title.equals(other.title))
      return false;
    return true;
  }

  @JsonProperty
  public String getHtmlContent() {
    return htmlContent;
  }

  @JsonProperty
  public long getPublishTime() {
    return publishTime;
  }

  @JsonProperty
  @Override
  public String getSystemId() {
    return systemId;
  }

  @JsonProperty
  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // hashCode folds in the same four fields that equals compares, which keeps equal objects at
    // equal hashes.
    int result = 1;
    result = prime * result + ((htmlContent == null) ? 0 : htmlContent.hashCode());
    // Folds the 64-bit publishTime into 32 bits by XOR of its high and low halves, the same way
    // Long.hashCode does; for example 1L << 32 gives 4294967297 after the XOR, which casts to 1.
    result = prime * result + (int) (publishTime ^ (publishTime >>> 32));
    result = prime * result + ((systemId == null) ? 0 : systemId.hashCode());
    result = prime * result + ((title == null) ? 0 : title.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "HtmlSystemNoticeDto [title=" + title + ", systemId=" + systemId + ", publishTime="
        + publishTime + ", htmlContent=" + htmlContent + "]";
  }

}
