/*
 * The base for notices built from system notice DTOs. It holds a title, a system id and a time,
 * and shows the title unchanged. createFromDto dispatches on the DTO's runtime type to each
 * subclass factory, sending UnknownNoticeDto to PlainNotice.fallback and rejecting any other type.
 * Equality adds the system id to BaseNotice's check of class and row id.
 */
package com.obtazo.curry.notice;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public abstract class BaseSystemNotice extends BaseNotice {

    public static BaseSystemNotice createFromDto(ISystemNoticeDto noticeDto) {
        BaseSystemNotice notice;

        // The checks run in order, and the first matching type decides the subclass.
        if (noticeDto instanceof UrlSystemNoticeDto) {
            notice = UrlNotice.create((UrlSystemNoticeDto) noticeDto);

        } else if (noticeDto instanceof HtmlSystemNoticeDto) {
            notice = HtmlNotice.create((HtmlSystemNoticeDto) noticeDto);

        } else if (noticeDto instanceof StickerThumbnailSystemNoticeDto) {
            notice = StickerThumbnailNotice.create((StickerThumbnailSystemNoticeDto) noticeDto);

        } else if (noticeDto instanceof ReactivationStickerSystemNoticeDto) {
            notice = ReactivationStickerNotice.create((ReactivationStickerSystemNoticeDto) noticeDto);

        } else if (noticeDto instanceof VersionSystemNoticeDto) {
            notice = VersionNotice.create((VersionSystemNoticeDto) noticeDto);
            
        } else if (noticeDto instanceof UnknownNoticeDto) {
            notice = PlainNotice.fallback((UnknownNoticeDto) noticeDto);
            
        } else {
            // Any other DTO type throws here. A null dto fails every instanceof check and then
            // throws NullPointerException on getClass.
            throw new RuntimeException("unexpected notice dto class: " + noticeDto.getClass().getSimpleName());
        }

        return notice;
    }

    private final String title;
    private final String systemId;
    private final Date noticeTime;

    protected BaseSystemNotice(String title, String systemId, long noticeTime) {
        this.title = title;
        this.systemId = systemId;
        // The long is read as epoch milliseconds by the Date constructor.
        this.noticeTime = new Date(noticeTime);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // super.equals already rejects null, a different class and a different id. So past this
        // line, o is a non-null object of the same class.
        if (!super.equals(o)) return false;
        if (getClass() != o.getClass()) return false;

        BaseSystemNotice that = (BaseSystemNotice) o;

        // Two null system ids count as equal.
        if (systemId == null) {
            if (that.systemId != null)
                return false;
        } else if (!systemId.equals(that.systemId))
            return false;
        return true;
    }

    @Override
    public String getDisplayTitle(Context context) {
        // The context is not used; the stored title is returned as-is.
        return getTitle();
    }

    @Override
    @JsonProperty
    public Date getNoticeTime() {
        return noticeTime;
    }

    @JsonProperty
    public String getSystemId() {
        return systemId;
    }

    @JsonProperty
    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from BaseNotice's id hash so that the hash stays consistent with equals. For
        // example, id 0 with a null systemId gives 31, then 31*31 = 961.
        int result = super.hashCode();
        result = prime * result + ((systemId == null) ? 0 : systemId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "BaseSystemNotice [title=" + title + ", systemId=" + systemId
                + ", noticeTime=" + noticeTime + ", getId()=" + getId()
                + ", getNoticeType()=" + getNoticeType() + ", isHidden()="
                + isHide() + ", isRead()=" + isRead() + "]";
    }
}
