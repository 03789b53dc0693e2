package cz.syrerio.app.service.repository.local.appdata;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.syrerio.app.service.model.appdata.AppData;

/**
 * Access to the app_data table, one row per app code. The methods block, so they run off the
 * main thread.
 */
@Dao
public interface AppDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppData appData);

    /**
     * @return the stored app's name, or null when the app is not stored
     */
    @Query("SELECT name FROM app_data WHERE id = :appCode")
    String getName(int appCode);

    /**
     * @return the stored app, or null when there is none
     */
    @Query("SELECT * FROM app_data WHERE id = :appCode")
    AppData get(int appCode);
}
