package cz.syrerio.app.service.repository.local.seniorpas;

import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranches;

import io.reactivex.Observable;

/**
 * Cache of the branches per region. A cached copy counts as fresh while its validTo is after now; the
 * callers decide that and keep an expired copy as the fallback when the server fails.
 */
public class SeniorPasBranchesLocalRepo {
    private final SeniorPasBranchesDao mDao;

    public SeniorPasBranchesLocalRepo(SeniorPasBranchesDao dao) {
        mDao = dao;
    }

    /**
     * Reads the region's cached copy when subscribed. With no cached copy the Observable ends in
     * onError (a null from fromCallable), which callers take as "ask the server".
     */
    public Observable<SeniorPasBranches> getSeniorPasBranches(int regionId) {
        return Observable.fromCallable(() -> mDao.get(regionId));
    }

    /**
     * Stores the server's copy under the region id, replacing the earlier one. A null copy (a
     * failed answer) is not stored. It blocks, so it runs off the main thread.
     */
    public void setSeniorPasBranches(int regionId, SeniorPasBranches data) {
        if (data == null) {
            return;
        }
        data.setId(regionId);
        mDao.insert(data);
    }
}
