/*
 * One call per update of a pack: its status, byte counts, transfer progress and error code.
 */
package com.unity3d.player;

/**
 * Handed in by the engine: hears a pack's status, bytes, transfer progress and error code.
 */
public interface IAssetPackManagerDownloadStatusCallback {
  void onStatusUpdate(String packName, int status, long totalBytes, long bytesDownloaded, int transferProgress, int errorCode);
}
