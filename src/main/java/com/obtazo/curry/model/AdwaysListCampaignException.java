/*
 * Field-less domain error with the i18n key "adways_list_campaign_failed". Its no-argument creator
 * lets Jackson rebuild it from the name-based type id alone, which leaves i18nValues null.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.LogAsWarn;

@LogAsWarn
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME)
public class AdwaysListCampaignException extends DomainException {
    private static final long serialVersionUID = 3196157875532375738L;

    @JsonCreator
    public AdwaysListCampaignException() {
        super();
    }

    public String getI18nKey() {
        return "adways_list_campaign_failed";
    }
}
