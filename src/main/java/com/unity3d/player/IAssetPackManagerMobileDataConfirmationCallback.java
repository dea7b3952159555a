/*
 * One yes-or-no answer per confirmation request, true only when the user allowed it.
 */
package com.unity3d.player;

/**
 * Handed in by the engine: hears whether the user allowed a download over mobile data.
 */
public interface IAssetPackManagerMobileDataConfirmationCallback {
  void onMobileDataConfirmationResult(boolean confirmed);
}
