/*
 * Adds to the message contract the storage key paths of a media message, both local and remote,
 * for its main asset and for all of its files, plus a share event name.
 */
package com.obtazo.curry.message.model;

import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.storage.aws.RemoteKeyPath;

import java.util.List;

public interface IMediaMessage extends IDomainMessage {

    public static final int UNSPECIFIED_THUMBNAIL_EDGE = -1;

    public String getShareEvent();

    public List<LocalKeyPath> getAllLocalKeyPaths();

    public List<RemoteKeyPath> getAllRemoteKeyPaths();

    public RemoteKeyPath getAssetRemoteKeyPath();

    public LocalKeyPath getAssetLocalKeyPath();
}
