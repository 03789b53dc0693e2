package cz.syrerio.app.service.repository.local.appdata;

import cz.syrerio.app.service.model.appdata.AppData;

import io.reactivex.Observable;

/**
 * Keeps the app's AppData on the device.
 */
public interface IAppDataLocalRepo {

    /**
     * Whether AppData of the app is stored. It blocks, so it runs off the main thread.
     */
    boolean appDataExist(int appId);

    /**
     * The stored AppData of the app.
     */
    Observable<AppData> getAppData(int appId);

    /**
     * Stores the AppData, replacing the app's earlier one. It blocks, so it runs off the main
     * thread.
     */
    void addAppData(AppData appData);
}
