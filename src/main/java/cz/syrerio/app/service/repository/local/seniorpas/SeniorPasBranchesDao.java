package cz.syrerio.app.service.repository.local.seniorpas;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranches;

/**
 * Access to the senior_pas_branches table; a row is replaced when its id is stored again. The methods block, so
 * they run off the main thread.
 */
@Dao
public interface SeniorPasBranchesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SeniorPasBranches seniorPasBranches);

    /**
     * @return the row of the region, or null when there is none
     */
    @Query("SELECT * FROM senior_pas_branches WHERE id = :regionId")
    SeniorPasBranches get(int regionId);
}
