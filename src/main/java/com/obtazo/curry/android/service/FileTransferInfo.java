/*
 * Lets bound clients list tracked upload and download paths by kind and ask for a progress resend.
 */
package com.obtazo.curry.android.service;

import com.obtazo.curry.storage.aws.RemoteKeyPath;

import java.util.List;

public interface FileTransferInfo {
  List<RemoteKeyPath> listAll();

  List<RemoteKeyPath> listUploading();

  List<RemoteKeyPath> listDownloading();

  void triggerBroadcastProgress();
}
