/*
 * Base for messages whose payload lives in remote storage, keeping the endpoint plus an in-memory
 * transfer state and percentage. State starts PENDING, moves to TRANSFERING with progress updates,
 * and ends at COMPLETE, after which the pending and transfering updates have no effect.
 */
package com.obtazo.curry.message.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.storage.aws.RemoteKeyPath;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public abstract class AbstractMediaMessage extends DomainMessage implements IMediaMessage {
    public enum TransferState {
        PENDING, TRANSFERING, COMPLETE;
    }

    private static final long serialVersionUID = 2753724752579798406L;
    /**
     * Final and set only through the JSON constructor, so the endpoint is fixed for the life of
     * the message.
     */
    private final String s3endpoint;
    /**
     * A freshly built or deserialized message starts as PENDING with progress 0.
     */
    private TransferState state = TransferState.PENDING;
    protected int progress;

    public AbstractMediaMessage(@JsonProperty("s3endpoint") String endpoint) {
        this.s3endpoint = endpoint;
    }

    /**
     * Membership test against the full list of remote keys the concrete subclass reports.
     */
    public boolean contains(RemoteKeyPath key) {
        return getAllRemoteKeyPaths().contains(key);
    }

    public int getProgress() {
        return progress;
    }

    @JsonProperty
    public final String getS3endpoint() {
        return s3endpoint;
    }

    public TransferState getTransferState() {
        return state;
    }

    /**
     * set state as complete, and set progress to 100
     */
    public final void updateTransferAsComplete() {
        state = TransferState.COMPLETE;
        progress = 100;
    }

    /**
     * set state as pending, and reset progress to 0, unless already complete
     */
    public final void updateTransferAsPending() {
        // COMPLETE is terminal: a late pending reset or progress callback cannot move a finished
        // transfer backwards.
        if (state != TransferState.COMPLETE) {
            state = TransferState.PENDING;
            progress = 0;
        }
    }

    /**
     * set state as transfering, and update progress, unless already complete
     */
    public final void updateTransferAsTransfering(int progress) {
        if (state != TransferState.COMPLETE) {
            state = TransferState.TRANSFERING;
            this.progress = progress;
        }
    }

}
