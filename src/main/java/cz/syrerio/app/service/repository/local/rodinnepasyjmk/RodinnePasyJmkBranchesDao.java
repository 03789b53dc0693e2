package cz.syrerio.app.service.repository.local.rodinnepasyjmk;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranches;

/**
 * Access to the rodinne_pasy_jmk_branches table; a row is replaced when its id is stored again. The methods block, so
 * they run off the main thread.
 */
@Dao
public interface RodinnePasyJmkBranchesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RodinnePasyJmkBranches rodinnePasyJmkBranches);

    /**
     * @return the row of the region, or null when there is none
     */
    @Query("SELECT * FROM rodinne_pasy_jmk_branches WHERE id = :regionId")
    RodinnePasyJmkBranches get(String regionId);
}
