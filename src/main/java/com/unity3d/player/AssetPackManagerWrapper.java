/*
 * Adapts the Play asset pack manager to the AssetPackBridge interface through a lazily created
 * singleton that owns one AssetPackManager and forwards fetch, cancel, status, removal, path and
 * cellular-confirmation requests to it. Asynchronous results arrive through task listeners and a
 * state-update listener. Each listener captures the Looper of the thread that made the request and
 * posts a Runnable to it, so callbacks run on that thread. requestDownloadStatus first queries
 * each pack's state and hands packs that have no error and are not finished to fetchPack.
 * fetchPack shares one registered listener and a set of pending pack names, both guarded by the
 * singleton's monitor, and that listener is unregistered once every pending pack reaches a
 * terminal status.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStatus;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The constructor throws if an instance already exists, so callers go through getInstance. The
 * instance also serves as the lock for the shared fetch state.
 */
final class AssetPackManagerWrapper implements AssetPackBridge {
  /**
   * Set once by getInstance; the nested listeners reach the wrapper and its lock through it.
   */
  private static AssetPackManagerWrapper instance;
  /**
   * The listener registered by fetchPack, or null when none is registered; every pack fetched that
   * way shares it.
   */
  private DownloadStateListener stateListener;
  private AssetPackManager packManager;
  /**
   * Names passed to fetchPack whose updates have not yet reached COMPLETED, FAILED or UNKNOWN;
   * once it is empty, the shared listener is dropped.
   */
  private HashSet<String> pendingPackNames;

  private static final class ConfirmationResultListener
      implements OnSuccessListener<Integer>
  {
    public ConfirmationResultListener(
        IAssetPackManagerMobileDataConfirmationCallback callback)
    {
      this.callback = callback;
      // The result is delivered on this thread's looper, so the request has to come from a thread
      // that has one.
      this.looper = Looper.myLooper();
    }

    private void dispatchResult(Integer status)
    {
      // With no callback there is nobody to tell, so nothing is posted.
      if (this.callback == null) {
        return;
      }

      Handler handler = new Handler(this.looper);
      // Any result code other than RESULT_OK counts as declined.
      handler.post(new ConfirmationRunnable(this.callback, (status == Activity.RESULT_OK)));
    }

    public void onSuccess(Integer status)
    {
      dispatchResult(status);
    }

    private static final class ConfirmationRunnable implements Runnable {
      ConfirmationRunnable(IAssetPackManagerMobileDataConfirmationCallback cb, boolean ok)
      {
        this.callback = cb;
        this.confirmed = ok;
      }

      public final void run() {
        this.callback.onMobileDataConfirmationResult(this.confirmed);
      }

      private boolean confirmed;
      private IAssetPackManagerMobileDataConfirmationCallback callback;
    }

    private IAssetPackManagerMobileDataConfirmationCallback callback;
    private Looper looper;
  }

  /**
   * Fans each state update out to a set of callbacks on one looper. It serves either as a caller's
   * own listener from registerStateListener or as the shared listener behind fetchPack, and as an
   * inner class it can reach the wrapper's fields.
   */
  private final class DownloadStateListener implements AssetPackStateUpdateListener {
    public DownloadStateListener(IAssetPackManagerDownloadStatusCallback cb)
    {
      this(cb, Looper.myLooper());
    }

    public DownloadStateListener(IAssetPackManagerDownloadStatusCallback cb, Looper looper)
    {
      // A set, so a callback added twice is still notified only once per update.
      this.callbacks = new HashSet<>();
      this.callbacks.add(cb);
      this.looper = looper;
    }

    @SuppressWarnings("unchecked")
    private static Set<IAssetPackManagerDownloadStatusCallback> cloneCallbacks(HashSet<IAssetPackManagerDownloadStatusCallback> set)
    {
      // The posted Runnable gets its own copy, so callbacks added later by addCallback do not
      // change a set that is being iterated on the looper thread.
      return (Set<IAssetPackManagerDownloadStatusCallback>)set.clone();
    }

    /**
     * A terminal status removes the pack from the pending set first, and the update is still
     * forwarded afterwards, so the final status reaches the callbacks even though the listener may
     * just have been unregistered.
     */
    private synchronized void handleStateUpdate(AssetPackState state)
    {
      // Once no fetched pack is still pending, the shared listener is dropped
      if (state.status() == AssetPackStatus.COMPLETED || state.status() == AssetPackStatus.FAILED || state.status() == AssetPackStatus.UNKNOWN)
      {
        // Already held when called from onStateUpdate; Java monitors are reentrant, so this nests
        // without blocking.
        synchronized (AssetPackManagerWrapper.instance) {
          AssetPackManagerWrapper.this.pendingPackNames.remove(state.name());
          if (AssetPackManagerWrapper.this.pendingPackNames.isEmpty()) {
            AssetPackManagerWrapper.this.unregisterStateListener(AssetPackManagerWrapper.this.stateListener);
            // Clearing the field makes the next fetchPack register a fresh listener instead of
            // adding to an unregistered one.
            AssetPackManagerWrapper.this.stateListener = null;
          }
        }
      }

      if (this.callbacks.size() == 0) {
        return;
      }

      Handler handler = new Handler(this.looper);
      // The values are read from the state now, so later updates cannot change what this Runnable
      // reports.
      handler.post(new DownloadStatusRunnable(cloneCallbacks(this.callbacks), state.name(), state.status(), state.totalBytesToDownload(), state.bytesDownloaded(), state.transferProgressPercentage(), state.errorCode()));
    }

    /**
     * Synchronized like handleStateUpdate, so a new callback is either in a cloned snapshot or
     * added after it, never during the clone.
     */
    public synchronized void addCallback(IAssetPackManagerDownloadStatusCallback cb)
    {
      this.callbacks.add(cb);
    }

    public void onStateUpdate(AssetPackState state)
    {
      // The instance lock first, then this listener's, in the same order as fetchPack
      synchronized (AssetPackManagerWrapper.instance) {
        handleStateUpdate(state);
      }
    }

    private Looper looper;
    private HashSet<IAssetPackManagerDownloadStatusCallback> callbacks;
  }

  /**
   * Delivers one state snapshot to every callback in the given set; both the state listener and
   * DownloadCompleteListener use it.
   */
  private static final class DownloadStatusRunnable implements Runnable {
    DownloadStatusRunnable(Set<IAssetPackManagerDownloadStatusCallback> callbacks, String pack, int status, long totalBytes, long bytesDownloaded, int transferProgress, int errorCode)
    {
      this.callbacks = callbacks;
      this.packName = pack;
      this.status = status;
      this.totalBytes = totalBytes;
      this.bytesDownloaded = bytesDownloaded;
      this.transferProgress = transferProgress;
      this.errorCode = errorCode;
    }

    public final void run() {
      Iterator<IAssetPackManagerDownloadStatusCallback> iter = this.callbacks.iterator();
      while (iter.hasNext()) {
        IAssetPackManagerDownloadStatusCallback cb = iter.next();
        cb.onStatusUpdate(this.packName, this.status, this.totalBytes, this.bytesDownloaded, this.transferProgress, this.errorCode);
      }
    }

    private Set<IAssetPackManagerDownloadStatusCallback> callbacks;
    private String packName;
    private int status;
    private long totalBytes;
    private long bytesDownloaded;
    private int transferProgress;
    private int errorCode;
  }

  /**
   * Turns a getPackStates result into the parallel arrays the query callback expects.
   */
  private static final class StatusQueryListener
      implements OnCompleteListener<AssetPackStates>
  {
    public StatusQueryListener(IAssetPackManagerStatusQueryCallback callback, String[] packNames)
    {
      this.callback = callback;
      this.looper = Looper.myLooper();
      // The requested names are kept so that an error message can be matched to a pack.
      this.packNames = packNames;
    }

    public final void onComplete(Task<AssetPackStates> task)
    {
      if (this.callback == null) return;

      long totalBytesToDownload = 0L;
      String[] names = null;
      int[] statuses = null;
      int[] errorCodes = null;

      AssetPackStates result = null;
      try {
        result = task.getResult();
      } catch (RuntimeExecutionException e) {
        // Report the error only for the pack named in the message, if any
        String errorMessage = e.getMessage();
        for (String packName : this.packNames) {
          // The first requested name, in request order, that appears anywhere in the message is
          // reported alone.
          if (errorMessage.contains(packName)) {
            totalBytesToDownload = 0L;
            names = new String[] { packName };
            statuses = new int[] { AssetPackStatus.UNKNOWN };
            errorCodes = new int[] { e.getErrorCode() };
            Handler handler = new Handler(this.looper);
            handler.post(new StatusResultRunnable(this.callback, totalBytesToDownload, names, statuses, errorCodes));
            return;
          }
        }

        // No pack was named: every requested pack is reported as UNKNOWN with the same error code
        // and a total of 0 bytes.
        statuses = new int[this.packNames.length];
        errorCodes = new int[this.packNames.length];
        for (int i = 0; i < this.packNames.length; i++) {
          statuses[i] = AssetPackStatus.UNKNOWN;
          errorCodes[i] = e.getErrorCode();
        }

        names = this.packNames;
        Handler handler = new Handler(this.looper);
        handler.post(new StatusResultRunnable(this.callback, totalBytesToDownload, names, statuses, errorCodes));
        return;
      }
      // The arrays are filled in the map's iteration order, so index i of names, statuses and
      // errorCodes describes one pack; that order need not match the requested packNames.
      Map<String, AssetPackState> packStates = result.packStates();
      statuses = new int[packStates.size()];
      names = new String[packStates.size()];
      errorCodes = new int[packStates.size()];

      int i = 0;
      Iterator<AssetPackState> iter = packStates.values().iterator();
      while (iter.hasNext()) {
        AssetPackState state = iter.next();
        names[i] = state.name();
        statuses[i] = state.status();
        errorCodes[i] = state.errorCode();
        i++;
      }
      // A single total covers all returned packs, not one per entry.
      totalBytesToDownload = result.totalBytes();
      Handler handler = new Handler(this.looper);
      handler.post(new StatusResultRunnable(this.callback, totalBytesToDownload, names, statuses, errorCodes));
    }

    private String[] packNames;
    private IAssetPackManagerStatusQueryCallback callback;
    private Looper looper;

    private static final class StatusResultRunnable implements Runnable {
      StatusResultRunnable(IAssetPackManagerStatusQueryCallback callback, long totalBytesToDownload, String[] names, int[] statuses, int[] errorCodes)
      {
        this.callback = callback;
        this.totalBytesToDownload = totalBytesToDownload;
        this.names = names;
        this.statuses = statuses;
        this.errorCodes = errorCodes;
      }

      public final void run() {
        this.callback.onStatusResult(this.totalBytesToDownload, this.names, this.statuses, this.errorCodes);
      }

      private long totalBytesToDownload;
      private String[] names;
      private int[] statuses;
      private int[] errorCodes;
      private IAssetPackManagerStatusQueryCallback callback;
    }
  }

  /**
   * Settles one pack's state query from requestDownloadStatus. Packs that are finished or have an
   * error are reported at once; the others are handed to fetchPack.
   */
  private static final class DownloadCompleteListener
      implements OnCompleteListener<AssetPackStates>
  {
    public DownloadCompleteListener(IAssetPackManagerDownloadStatusCallback callback, String packName)
    {
      this.callback = callback;
      this.looper = Looper.myLooper();
      this.packName = packName;
    }

    private void postStatus(String packName, int status, int errorCode, long totalBytes)
    {
      // Progress is unknown here, so bytesDownloaded equals totalBytes only for COMPLETED and is 0
      // otherwise, and transfer progress is always 0. For example, COMPLETED with 50000 total
      // bytes reports 50000 of 50000.
      long bytesDownloaded = 0L;

      if (status == AssetPackStatus.COMPLETED) {
        bytesDownloaded = totalBytes;
      }

      Handler handler = new Handler(this.looper);
      handler.post(new AssetPackManagerWrapper.DownloadStatusRunnable(Collections.singleton(this.callback), packName, status, totalBytes, bytesDownloaded, 0, errorCode));
    }

    public final void onComplete(Task<AssetPackStates> task)
    {
      AssetPackStates result = null;
      try {
        result = task.getResult();
      } catch (RuntimeExecutionException e) {
        // A failed query is reported as UNKNOWN for the requested name, with the task's error code
        // and zero bytes.
        postStatus(this.packName, AssetPackStatus.UNKNOWN, e.getErrorCode(), 0L);
        return;
      }
      Map<String, AssetPackState> packStates = result.packStates();
      // An empty result posts nothing, so the callback hears nothing about this pack.
      if (packStates.size() == 0) {
        return;
      }
      for (Iterator<AssetPackState> iter = packStates.values().iterator(); iter.hasNext(); ) {
        AssetPackState state = iter.next();
        // Any error code, or a terminal status, ends the request here. Statuses such as pending or
        // downloading continue to a fetch.
        if ((state.errorCode() != AssetPackErrorCode.NO_ERROR) || (state.status() == AssetPackStatus.COMPLETED) || (state.status() == AssetPackStatus.FAILED) || (state.status() == AssetPackStatus.UNKNOWN))
        {
          postStatus(state.name(), state.status(), state.errorCode(), result.totalBytes());
        }
        else {
          // Passes on the looper captured at request time, so progress from the fetch comes back
          // on the requester's thread.
          AssetPackManagerWrapper.instance.fetchPack(state.name(), this.callback, this.looper);
        }
      }
    }

    private String packName;
    private IAssetPackManagerDownloadStatusCallback callback;
    private Looper looper;
  }

  private AssetPackManagerWrapper(Context context) {
    if (instance != null)
    {
      throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
    }

    // AssetPackManagerFactory supplies the underlying manager once; every method below shares it.
    this.packManager = AssetPackManagerFactory.getInstance(context);
    this.pendingPackNames = new HashSet<>();
  }

  /**
   * Builds the wrapper on the first call. Later calls return the same instance and ignore their
   * context.
   */
  public static AssetPackBridge getInstance(Context context) {
    if (instance == null) {
      instance = new AssetPackManagerWrapper(context);
    }

    return instance;
  }

  private void fetchPack(String packName, IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
    synchronized (instance) {
      // The first caller's looper is kept; callbacks added later through addCallback also run on
      // that looper.
      if (this.stateListener == null) {
        DownloadStateListener listener = new DownloadStateListener(callback, looper);
        this.packManager.registerListener(listener);
        this.stateListener = listener;
      }
      else {
        this.stateListener.addCallback(callback);
      }
      // The pack is marked pending and the listener is in place before fetch starts, so its
      // terminal update is both heard and counted.
      this.pendingPackNames.add(packName);
      this.packManager.fetch(Collections.singletonList(packName));
    }
  }

  /**
   * The returned handle is opaque, and the caller passes it back to unregisterStateListener. Its
   * callbacks run on the calling thread's looper.
   */
  @Override
  public final Object registerStateListener(IAssetPackManagerDownloadStatusCallback callback)
  {
    DownloadStateListener listener = new DownloadStateListener(callback);
    this.packManager.registerListener(listener);
    return listener;
  }

  @Override
  public final void unregisterStateListener(Object stateListener)
  {
    // Anything this wrapper did not create, including null, is ignored.
    if (!(stateListener instanceof DownloadStateListener)) {
      return;
    }

    this.packManager.unregisterListener((DownloadStateListener)stateListener);
  }

  @Override
  public final void cancelPacks(String[] packNames) {
    this.packManager.cancel(Arrays.asList(packNames));
  }

  @Override
  public final void queryPackStatus(String[] packNames, IAssetPackManagerStatusQueryCallback callback) {
    this.packManager.getPackStates(Arrays.asList(packNames)).addOnCompleteListener(new StatusQueryListener(callback, packNames));
  }

  @Override
  public final void requestMobileDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback) {
    this.packManager.showCellularDataConfirmation(activity).addOnSuccessListener(new ConfirmationResultListener(callback));
  }

  @Override
  public final void requestDownloadStatus(String[] packNames, IAssetPackManagerDownloadStatusCallback callback) {
    // Each pack gets its own query and listener, so an error for one pack does not hide the
    // results for the others.
    for (String packName : packNames) {
      Task<AssetPackStates> result = this.packManager.getPackStates(Collections.singletonList(packName));
      result.addOnCompleteListener(new DownloadCompleteListener(callback, packName));
    }
  }

  @Override
  public final void deletePack(String packName) {
    this.packManager.removePack(packName);
  }

  @Override
  public final String getPackPath(String packName) {
    AssetPackLocation packLoc = this.packManager.getPackLocation(packName);
    // An empty string means the manager reports no location for the pack.
    if (null == packLoc) {
      return "";
    }
    return packLoc.assetsPath();
  }
}
