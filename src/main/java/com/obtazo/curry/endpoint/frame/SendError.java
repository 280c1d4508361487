/*
 * Reports a send failure by carrying a SendText frame. equals, hashCode and toString defer to that
 * frame.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.util.DesignContract;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class SendError implements IEpFrame {
    private static final long serialVersionUID = -1705852344753058381L;
    private final SendText sendText;

    @JsonCreator
	public SendError(@JsonProperty("sendText") SendText sendText) {
	    // The wrapped frame is required, so the null branches in equals and hashCode do not arise
	    // for frames built here.
	    DesignContract.preCondition(sendText != null, "sendText should not be null");
		this.sendText = sendText;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof SendError)) return false;
		SendError other = (SendError) obj;
		if (sendText == null) {
			if (other.sendText != null) return false;
		} else if (!sendText.equals(other.sendText)) return false;
		return true;
	}
	
	public SendText getSendText() { return sendText; } 
	
	@Override
	public int hashCode() { return ((sendText == null) ? 0 : sendText.hashCode()) + 31; }

	@Override
	public String toString() { return "SendError [sendText=" + sendText + "]"; }
	
}
