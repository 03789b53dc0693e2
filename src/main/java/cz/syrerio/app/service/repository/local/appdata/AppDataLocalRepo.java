package cz.syrerio.app.service.repository.local.appdata;

import android.content.Context;

import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.AppConst;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import timber.log.Timber;

/**
 * Large apps are read from and written to a serialized file of their own, and all other apps go
 * through the DAO.
 */
public class AppDataLocalRepo implements IAppDataLocalRepo {
    private final Context mContext;
    private final AppDataDao mAppDataDao;

    public AppDataLocalRepo(Context context, AppDataDao appDataDao) {
        mContext = context;
        mAppDataDao = appDataDao;
    }

    // Large apps are serialized to a file instead of being stored in the database.
    @Override
    public boolean appDataExist(int appId) {
        if (AppConst.LARGE_APPS.contains(appId)) {
            // The file name includes appId, so each app in LARGE_APPS has a file of its own.
            File file = new File(mContext.getFilesDir(), AppConst.APP_DATA_FILE + appId);
            return file.exists();
        }
        // A smaller app counts as stored when its name reads back non-null.
        return mAppDataDao.getName(appId) != null;
    }

    @Override
    public Observable<AppData> getAppData(final int appId) {
        if (AppConst.LARGE_APPS.contains(appId)) {
            File file = new File(mContext.getFilesDir(), AppConst.APP_DATA_FILE + appId);
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                // The file is read right away, before anyone subscribes; the Observable only hands
                // back the object that was already read.
                AppData result = (AppData) ois.readObject();
                return Observable.fromCallable(() -> result);
            } catch (InvalidClassException e) {
                // The stored object no longer matches the current AppData class. This returns an
                // empty AppData for the app and logs nothing.
                return Observable.fromCallable(() -> new AppData(appId));
            } catch (Exception e) {
                Timber.e(e);
                return Observable.fromCallable(() -> new AppData(appId));
            }
        } else {
            // The DAO query runs only when the Observable is subscribed.
            return Observable.fromCallable(() -> mAppDataDao.get(appId));
        }
    }

    @Override
    public void addAppData(AppData appData) {
        if (AppConst.LARGE_APPS.contains(appData.getId())) {
            File file = new File(mContext.getFilesDir(), AppConst.APP_DATA_FILE + appData.getId());
            // Opening the stream overwrites any earlier contents of this app's file.
            try (FileOutputStream fos = new FileOutputStream(file);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(appData);
            } catch (Exception e) {
                // A failed write is logged and dropped, and the caller is not told.
                Timber.e(e);
            }
        } else {
            mAppDataDao.insert(appData);
        }
    }
}
