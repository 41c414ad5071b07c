/*
 * Makes sure the app's main expansion file is downloaded and extracted into a target directory,
 * with a progress dialog shown meanwhile. load() first tries to extract an existing expansion
 * file. If that fails or no file exists, download() starts the downloader service, and this object
 * receives its callbacks as an IDownloaderClient, extracting the file once the state reaches
 * completed. After a successful extraction, an empty marker file named like the expansion file is
 * created in the target directory, and isInited() checks for it. release() disconnects the client
 * stub from the service.
 */
package com.telrorix.chakraninja;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ObbFileDownloadHelper implements IDownloaderClient {

    private int mState;
    private Activity mActivity;
    private IStub mDownloaderClientStub;

    /**
     * Proxy to the downloader service, set once the stub has connected.
     */
    private IDownloaderService mRemoteService;
    /**
     * Target directory for both the extracted entries and the marker file.
     */
    private String mPath;
    /**
     * Version code passed to Helpers to build the expansion file's name.
     */
    private final int mCode;
    /**
     * Null whenever no dialog is showing; initProgressDialog and dismissProgress rely on that.
     */
    private ProgressDialog mPB;


    @Override
    public void onServiceConnected(Messenger m) {
        // The service is given the stub's messenger so it can send state and progress updates back
        // to this client.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        System.out.println("onDownloadStateChanged:" + newState);
        mState = newState;
        // The failed states below end the load with failure. STATE_COMPLETED starts extraction of
        // the downloaded file with the callback stored by download().
        switch (newState) {
            case STATE_FAILED_UNLICENSED:
            case STATE_FAILED_FETCHING_URL:
            case STATE_FAILED_CANCELED:
            case STATE_FAILED:
                dismissProgress();
                mCallback.onComplete(false);
                break;
            case STATE_COMPLETED:
                dismissProgress();
                unzip(mPath, getObbFile(), mCallback);
                break;
        }

    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        if (mPB != null) {
            mPB.setIndeterminate(false);
            // Both byte counts are shifted right by 8, dividing them by 256 so totals up to about
            // 512 GiB still fit an int: a 300,000,000 byte total becomes a max of 1,171,875, and
            // the ratio to progress is kept. Updates that arrive after the dialog is dismissed are
            // dropped.
            mPB.setMax((int) (progress.mOverallTotal >> 8));
            mPB.setProgress((int) (progress.mOverallProgress >> 8));
        }
    }

    public ObbFileDownloadHelper(Activity activity, String path, int code) {
        this.mActivity = activity;
        this.mPath = path;
        this.mCode = code;
    }

    public void release() {
        // Calling it again after the stub has been released does nothing.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(mActivity);
            mDownloaderClientStub = null;
        }
    }

    /**
     * True only when the marker made after a successful extraction exists; the expansion file
     * itself is not checked.
     */
    public boolean isInited() {
        String fileName = getObbFile().getName();
        File file = new File(mPath, fileName);
        return file.exists();
    }

    private void makeObbFileInited() {
        String fileName = getObbFile().getName();
        File file = new File(mPath, fileName);
        try {
            // createNewFile leaves an existing marker untouched, and a failure is only printed, so
            // isInited then stays false.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void load(final Callback callback) {
        if (getObbFile().exists()) {
            // unzip deletes the expansion file when extraction fails, and the fallback below
            // downloads it anew.
            unzip(mPath, getObbFile(), new Callback() {
                @Override
                public void onComplete(boolean suc) {
                    if (suc) {
                        makeObbFileInited();
                        callback.onComplete(true);
                    } else {
                        // download() builds a ProgressDialog, so it runs on the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                download(new Callback() {
                                    @Override
                                    public void onComplete(boolean suc) {
                                        if (suc) {
                                            makeObbFileInited();
                                        }
                                        callback.onComplete(suc);
                                    }
                                });
                            }
                        });
                    }

                }
            });
        } else {
            download(new Callback() {
                @Override
                public void onComplete(boolean suc) {
                    if (suc) {
                        makeObbFileInited();
                    }
                    callback.onComplete(suc);
                }
            });
        }
    }

    public interface Callback {
        void onComplete(boolean suc);
    }

    private Callback mCallback;

    private void download(final Callback callback) {
        // Kept for onDownloadStateChanged, which ends the download asynchronously; starting
        // another download before the first ends replaces it.
        mCallback = callback;


        initProgressDialog();

        try {

            PackageManager manager = mActivity.getPackageManager();
            // This launch intent becomes the pending intent handed to the downloader service,
            // reopening the app in a new task with the top cleared.
            Intent launchIntent = manager.getLaunchIntentForPackage(mActivity.getPackageName());
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.setAction(launchIntent.getAction());
            PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
                    mActivity,
                    pendingIntent,
                    SampleDownloaderService.class);
            // When no download is needed, the file already on disk is extracted directly;
            // otherwise the stub connects, and completion arrives through onDownloadStateChanged.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                System.out.println("startDownloadServiceIfRequired: " + startResult);
                mDownloaderClientStub =
                        DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
                mDownloaderClientStub.connect(mActivity);
            } else {
                unzip(mPath, getObbFile(), callback);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initProgressDialog() {
        // Only one dialog exists at a time; later calls reuse it until dismissProgress clears the
        // field.
        if (mPB == null) {
            mPB = new ProgressDialog(mActivity);
            mPB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mPB.setCancelable(false);
            mPB.setCanceledOnTouchOutside(false);
            mPB.setMessage("Updating");
            mPB.setMax(100);
            mPB.setIndeterminate(true);
            mPB.show();
        }
    }


    @NonNull
    public File getObbFile() {
        // Helpers builds the main expansion file name from mCode and resolves it to the path where
        // the downloader saves it.
        String fileName = Helpers.getExpansionAPKFileName(mActivity, true, mCode);
        return new File(Helpers.generateSaveFileName(mActivity, fileName));
    }

    private void unzip(final String basePath, final File file, final Callback callback) {
        initProgressDialog();
        mPB.setIndeterminate(true);
        // Extraction runs off the UI thread. The callback is invoked on the UI thread, after the
        // dismiss.
        new Thread() {
            @Override
            public void run() {
                super.run();

                final boolean success = unzipFile(basePath, file);
                if (!success) {
                    // Removing a broken expansion file makes the next getObbFile().exists() check
                    // false.
                    file.delete();
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        callback.onComplete(success);
                    }
                });
            }

        }.start();
    }

    private void dismissProgress() {
        if (mPB != null) {
            mPB.dismiss();
            mPB = null;
        }

    }

    /**
     * Rejects any entry whose canonical path leaves basePath. With a basePath of /data/out, the
     * entry ../x resolves to /data/x and throws. A path such as /data/outx is also rejected,
     * because the prefix tested is /data/out/ with the separator added. An entry resolving to the
     * base itself passes.
     */
    private static File resolveEntry(String basePath, String entryName) throws IOException {
        File dest = new File(basePath, entryName);
        String baseCanonical = new File(basePath).getCanonicalPath();
        String destCanonical = dest.getCanonicalPath();
        if (!destCanonical.equals(baseCanonical)
                && !destCanonical.startsWith(baseCanonical.endsWith(File.separator)
                ? baseCanonical : baseCanonical + File.separator)) {
            throw new IOException("Zip entry outside of target directory: " + entryName);
        }
        return dest;
    }

    /**
     * Returns false when any entry fails. A directory that cannot be created or is rejected stops
     * extraction at once, while a file entry that throws is logged and skipped.
     */
    private boolean unzipFile(String basePath, File file) {

        boolean result = true;

        // try-with-resources closes the zip file on every exit, including the early returns.
        try (ZipFile zf = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zf.entries();

            while (entries.hasMoreElements()) {
                ZipEntry ze = entries.nextElement();
                if (ze.isDirectory()) {
                    File dir = resolveEntry(basePath, ze.getName());
                    if (!dir.exists()) {
                        if (!dir.mkdirs()) {
                            Log.w("zip_file", "unzipFile mkdirs false : " + ze.getName());
                            return false;
                        }
                    }
                    Log.w("zip_file", "unzipFile mkdirs" + ze.getName());
                } else {
                    InputStream in = null;
                    FileOutputStream fout = null;

                    // a failing entry makes the result false; extraction goes on with the next one
                    try {
                        in = zf.getInputStream(ze);

                        File destFile = resolveEntry(basePath, ze.getName());
                        // Parent directories are created here too, since a file entry need not
                        // follow an entry for its directory.
                        if (!destFile.getParentFile().exists()) {
                            if (!destFile.getParentFile().mkdirs()) {
                                Log.w("zip_file", "unzipFile mkdirs false : " + destFile.getParent());
                                return false;
                            }
                        }
                        Log.w("zip_file", "unzipFile file : " + destFile.getAbsolutePath());
                        fout = new FileOutputStream(destFile);

                        byte[] buffer = new byte[1024 * 512];
                        int len;
                        while ((len = (in.read(buffer))) != -1) {
                            fout.write(buffer, 0, len);
                        }
                        fout.flush();
                    } catch (Exception e) {
                        Log.w("zip_file", e);
                        result = false;
                    } finally {
                        if (in != null) {
                            // An IOException from closing escapes the inner catch and, through the
                            // outer catch, ends extraction with false.
                            in.close();
                        }
                        if (fout != null) {
                            fout.close();
                        }
                    }

                }
            }
        } catch (Exception e) {
            Log.w("zip_file", e);
            result = false;
        }
        return result;
    }
}
