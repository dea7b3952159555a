/*
 * One call per query; index i of the three arrays belongs to the same pack.
 */
package com.unity3d.player;

/**
 * Handed in by the engine: hears the result of a status query, in parallel arrays.
 */
public interface IAssetPackManagerStatusQueryCallback {
  void onStatusResult(long totalBytes, String[] packNames, int[] statuses, int[] errorCodes);
}
