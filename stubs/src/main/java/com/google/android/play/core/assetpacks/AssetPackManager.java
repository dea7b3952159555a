// Working replacement for Play Core's AssetPackManager (Play Core is not served here). The packs
// are the subfolders of the folder that the system property "assetpacks.source" names; a fetch
// copies a pack's files into the app's files folder, a file a step on the main looper, and tells
// every registered listener each state. Status and error codes are Play Core's.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AssetPackManager {
    private static final long STEP_MS = 100;

    private final File installDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    /** The last state reported for each pack; a pack not in it is as its folders say. */
    private final Map<String, AssetPackState> states = new HashMap<>();
    private final Map<String, Download> downloads = new HashMap<>();

    AssetPackManager(Context context) {
        installDir = new File(context.getFilesDir(), "assetpacks");
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * States are built from local folders, and the task is complete before it is returned; Play
     * Core answers asynchronously.
     */
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Task<AssetPackStates> task = new Task<>();
        Map<String, AssetPackState> packStates = new LinkedHashMap<>();
        long totalBytes = 0;
        for (String name : packNames) {
            if (!source(name).isDirectory()) {
                task.setException(new RuntimeExecutionException("Pack not available: " + name, AssetPackErrorCode.PACK_UNAVAILABLE));
                return task;
            }
            AssetPackState state = states.get(name);
            if (state == null) {
                long size = size(files(source(name)));
                state = installed(name).isDirectory()
                        ? new AssetPackState(name, AssetPackStatus.COMPLETED, size, size, 100, 0)
                        : new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, size, 0, 0, 0);
            }
            packStates.put(name, state);
            totalBytes += state.totalBytesToDownload();
        }
        task.setResult(new AssetPackStates(packStates, totalBytes));
        return task;
    }

    /**
     * Returns nothing in this stub, whereas Play Core's fetch returns a Task of the packs' states.
     */
    public void fetch(List<String> packNames) {
        for (String name : packNames) {
            if (!downloads.containsKey(name)) {
                Download download = new Download(name);
                downloads.put(name, download);
                report(name, AssetPackStatus.PENDING, download.total, 0, 0);
                handler.postDelayed(download, STEP_MS);
            }
        }
    }

    /**
     * Returns nothing here, whereas Play Core's cancel returns the packs' states.
     */
    public void cancel(List<String> packNames) {
        for (String name : packNames) {
            Download download = downloads.remove(name);
            if (download != null) {
                handler.removeCallbacks(download);
                delete(partial(name));
                report(name, AssetPackStatus.CANCELED, download.total, 0, 0);
            }
        }
    }

    /**
     * Returns nothing here, whereas Play Core's removePack returns a Task.
     */
    public void removePack(String packName) {
        states.remove(packName);
        delete(installed(packName));
    }

    public AssetPackLocation getPackLocation(String packName) {
        File installed = installed(packName);
        return installed.isDirectory() ? new AssetPackLocation(installed.getAbsolutePath()) : null;
    }

    /**
     * Shows a plain AlertDialog here instead of Play Core's own confirmation dialog.
     */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        Task<Integer> task = new Task<>();
        new AlertDialog.Builder(activity)
                .setMessage("Download the asset packs over mobile data?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> task.setResult(Activity.RESULT_OK))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> task.setResult(Activity.RESULT_CANCELED))
                .setCancelable(false)
                .show();
        return task;
    }

    private void report(String name, int status, long total, long bytes, int progress) {
        AssetPackState state = new AssetPackState(name, status, total, bytes, progress, 0);
        states.put(name, state);
        for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }

    private static File source(String name) {
        return new File(System.getProperty("assetpacks.source", "assetpacks"), name);
    }

    private File installed(String name) {
        return new File(installDir, name);
    }

    private File partial(String name) {
        return new File(installDir, name + ".part");
    }

    private static List<File> files(File dir) {
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    files.addAll(files(child));
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    private static long size(List<File> files) {
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** One pack on its way: each run copies a file, then transfers the pack into place. */
    private final class Download implements Runnable {
        private final String name;
        private final List<File> files;
        private final long total;
        private int next = 0;
        private long bytes = 0;
        private boolean transferring = false;

        Download(String name) {
            this.name = name;
            this.files = files(source(name));
            this.total = size(files);
        }

        @Override
        public void run() {
            try {
                if (next < files.size()) {
                    File file = files.get(next++);
                    File target = partial(name).toPath()
                            .resolve(source(name).toPath().relativize(file.toPath())).toFile();
                    target.getParentFile().mkdirs();
                    Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    bytes += file.length();
                    report(name, AssetPackStatus.DOWNLOADING, total, bytes, 0);
                } else if (!transferring) {
                    transferring = true;
                    report(name, AssetPackStatus.TRANSFERRING, total, total, 0);
                } else {
                    delete(installed(name));
                    Files.move(partial(name).toPath(), installed(name).toPath());
                    downloads.remove(name);
                    report(name, AssetPackStatus.COMPLETED, total, total, 100);
                    return;
                }
            } catch (IOException e) {
                // An I/O failure is thrown on the main looper here, whereas Play Core reports the
                // pack as FAILED with an error code.
                throw new UncheckedIOException(e);
            }
            handler.postDelayed(this, STEP_MS);
        }
    }
}
