package cz.syrerio.app.service.repository.local.seniorpas;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZSList;

/**
 * Access to the senior_pas_izs table; a row is replaced when its id is stored again. The methods block, so
 * they run off the main thread.
 */
@Dao
public interface SeniorPasIZSDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SeniorPasIZSList seniorPasIZSList);

    /**
     * @return the row of the region, or null when there is none
     */
    @Query("SELECT * FROM senior_pas_izs WHERE id = :regionId")
    SeniorPasIZSList get(int regionId);
}
