package cz.syrerio.app.service.repository.local;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranches;
import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranches;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranches;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZSList;
import cz.syrerio.app.service.repository.local.appdata.AppDataDao;
import cz.syrerio.app.service.repository.local.rodinnepasy.RodinnePasyBranchesDao;
import cz.syrerio.app.service.repository.local.rodinnepasyjmk.RodinnePasyJmkBranchesDao;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasBranchesDao;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasIZSDao;

/**
 * The app's Room database ("database_app"). The committed LocalDB_Impl and the *Dao_Impl classes
 * are its generated code; no annotation processor runs, so the annotations here only record what
 * that code was generated from (tables app_data, senior_pas_branches, senior_pas_izs,
 * rodinne_pasy_branches and rodinne_pasy_jmk_branches, version 29).
 */
@Database(entities = {AppData.class, SeniorPasBranches.class, SeniorPasIZSList.class,
        RodinnePasyBranches.class, RodinnePasyJmkBranches.class}, version = 29, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class LocalDB extends RoomDatabase {

    public abstract AppDataDao appDataDao();

    public abstract SeniorPasBranchesDao seniorPasBranchesDao();

    public abstract SeniorPasIZSDao seniorPasIZSDao();

    public abstract RodinnePasyBranchesDao rodinnePasyBranchesDao();

    public abstract RodinnePasyJmkBranchesDao rodinnePasyJmkBranchesDao();
}
