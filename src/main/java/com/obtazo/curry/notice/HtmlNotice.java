/*
 * A system notice carrying HTML content. It is built from an HtmlSystemNoticeDto through create,
 * or restored by Jackson through the private creator. Clicking it opens ViewHtmlNoticeActivity
 * with the notice's row id.
 */
package com.obtazo.curry.notice;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class HtmlNotice extends BaseSystemNotice {

    public static HtmlNotice create(HtmlSystemNoticeDto dto) {
        // The DTO's publish time becomes the notice time.
        return create(dto.getTitle(), dto.getSystemId(), dto.getPublishTime(), dto.getHtmlContent());
    }

    public static HtmlNotice create(String title, String systemId, long noticeTime, String htmlContent) {
        return new HtmlNotice(title, systemId, noticeTime, htmlContent);
    }

    private final String htmlContent;

    /**
     * Jackson can still call this annotated creator even though it is private. Other code builds
     * instances through the create methods.
     */
    @JsonCreator
    private HtmlNotice(@JsonProperty("title") String title, @JsonProperty("systemId") String systemId,
                       @JsonProperty("noticeTime") long noticeTime, @JsonProperty("htmlContent") String htmlContent)
    {
        super(title, systemId, noticeTime);
        this.htmlContent = htmlContent;
    }

    @JsonProperty
    public String getHtmlContent() {
        return htmlContent;
    }

    @Override
    public void onNoticeClick(Context context) {
        // Only the row id is passed, not htmlContent. A notice that was not loaded through
        // fromCursor still has id 0.
        context.startActivity(ViewHtmlNoticeActivity.createIntent(context, getId()));
    }
}
