/*
 * Stand-in for Firebase Storage's FileDownloadTask (see FirebaseStorage). The copy starts on the main
 * thread after the caller's current step, so the listeners added right after getFile hear all of it:
 * progress for each chunk, then success or failure.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadTask {
    private final List<OnSuccessListener<TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<TaskSnapshot>> progressListeners = new ArrayList<>();

    FileDownloadTask(File source, File destination) {
        // Here the copy itself runs on the main thread, unlike Firebase, which downloads in the
        // background and calls listeners on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> copy(source, destination));
    }

    private void copy(File source, File destination) {
        TaskSnapshot snapshot = new TaskSnapshot(source.length());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                snapshot.bytesTransferred += n;
                for (OnProgressListener<TaskSnapshot> listener : progressListeners) listener.onProgress(snapshot);
            }
        } catch (IOException e) {
            for (OnFailureListener listener : failureListeners) listener.onFailure(e);
            return;
        }
        for (OnSuccessListener<TaskSnapshot> listener : successListeners) listener.onSuccess(snapshot);
    }

    /**
     * A listener added after the copy ran is never called here, unlike Firebase, where a finished
     * task still calls it.
     */
    public FileDownloadTask addOnSuccessListener(OnSuccessListener<TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public FileDownloadTask addOnProgressListener(OnProgressListener<TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public static class TaskSnapshot {
        private final long totalByteCount;
        private long bytesTransferred;

        TaskSnapshot(long totalByteCount) {
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnFailureListener {
        void onFailure(Exception e);
    }

    public interface OnProgressListener<T> {
        void onProgress(T snapshot);
    }
}
