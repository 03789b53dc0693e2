package cz.syrerio.app.service.image;

import android.os.Handler;
import android.os.Looper;

import cz.syrerio.app.service.repository.remote.ApiClient;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Downloads the app's images from the server into a folder, one task after another on a
 * background thread. Each image is saved as {@code <targetDirPath>/<name>}. The callbacks come on
 * the main thread: {@code onNext} for each saved image, {@code onFailure} for each image that
 * failed, and {@code onSuccess} once after the last image, also when the list is empty or some
 * images failed.
 */
public class ImageDownloadManager {

    public enum Task {
        DOWNLOAD
    }

    public enum ImageSaveFailureReason {
        /** The server could not be reached. */
        NETWORK_ERROR,
        /** The server answered with an error (e.g. the image does not exist). */
        SERVER_ERROR,
        /** The file could not be written. */
        SAVE_ERROR
    }

    public interface Callback {
        void onNext(String imageName);

        void onSuccess(ImageDownloadTask task);

        void onFailure(ImageSaveFailureReason imageSaveFailureReason);
    }

    /**
     * One batch of images for one owner.
     */
    public static class ImageDownloadTask {
        private final Object mOwner;
        private final Task mTask;
        private final ArrayList<String> mImageNames;
        private final String mTargetDirPath;
        private final Callback mCallback;

        public ImageDownloadTask(Object owner, Task task, ArrayList<String> imageNames, String targetDirPath,
                                 Callback callback) {
            mOwner = owner;
            mTask = task;
            mImageNames = imageNames;
            mTargetDirPath = targetDirPath;
            mCallback = callback;
        }
    }

    private static ImageDownloadManager sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private ImageDownloadManager() {
    }

    public static synchronized ImageDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageDownloadManager();
        }
        return sInstance;
    }

    /**
     * Queues the task; its images are downloaded after those of earlier tasks.
     */
    public void addTask(final ImageDownloadTask task) {
        mExecutor.execute(() -> run(task));
    }

    private void run(ImageDownloadTask task) {
        File dir = new File(task.mTargetDirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Timber.w("Cannot create %s", dir);
        }
        if (task.mImageNames != null) {
            for (final String name : task.mImageNames) {
                final ImageSaveFailureReason failure = download(name, dir);
                if (failure == null) {
                    mMainHandler.post(() -> task.mCallback.onNext(name));
                } else {
                    Timber.w("Image %s not saved: %s", name, failure);
                    mMainHandler.post(() -> task.mCallback.onFailure(failure));
                }
            }
        }
        mMainHandler.post(() -> task.mCallback.onSuccess(task));
    }

    /**
     * @return null when the image was saved, else why not
     */
    private ImageSaveFailureReason download(String name, File dir) {
        Request request;
        try {
            request = new Request.Builder().url(ApiClient.getImageUrl(name)).build();
        } catch (RuntimeException e) {
            Timber.e(e);
            return ImageSaveFailureReason.SERVER_ERROR;
        }
        try (Response response = mHttpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return ImageSaveFailureReason.SERVER_ERROR;
            }
            // Written to a temporary file first, so a broken download never leaves a partial image
            // that a later start would take as present.
            File target = new File(dir, name);
            File part = new File(dir, name + ".part");
            try (OutputStream out = new FileOutputStream(part)) {
                InputStream in = body.byteStream();
                byte[] buffer = new byte[8192];
                int read;
                while (true) {
                    try {
                        read = in.read(buffer);
                    } catch (IOException e) {
                        part.delete();
                        return ImageSaveFailureReason.NETWORK_ERROR;
                    }
                    if (read == -1) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                part.delete();
                return ImageSaveFailureReason.SAVE_ERROR;
            }
            if (!part.renameTo(target)) {
                part.delete();
                return ImageSaveFailureReason.SAVE_ERROR;
            }
            return null;
        } catch (IOException e) {
            return ImageSaveFailureReason.NETWORK_ERROR;
        }
    }
}
