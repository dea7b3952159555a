/*
 * The asset pack calls the engine makes; each answer comes back through one of the callback
 * interfaces beside it. The object that registerStateListener returns is only a handle, to be
 * passed back to unregisterStateListener.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * What the engine calls for Play asset packs.
 */
public interface AssetPackBridge {
  Object registerStateListener(IAssetPackManagerDownloadStatusCallback callback);

  void unregisterStateListener(Object stateListener);

  void cancelPacks(String[] packNames);

  void queryPackStatus(String[] packNames, IAssetPackManagerStatusQueryCallback callback);

  void requestMobileDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback);

  void requestDownloadStatus(String[] packNames, IAssetPackManagerDownloadStatusCallback callback);

  void deletePack(String packName);

  String getPackPath(String packName);
}
