/*
 * Saves and reads RodinnePasyBranches rows, keyed by a text id, in the rodinne_pasy_branches
 * table. insert passes the entity to an adapter that binds the id, the branch list as text and
 * validTo as a long. get selects by id and rebuilds the entity with the reverse conversions,
 * returning null when nothing matches.
 */
package cz.syrerio.app.service.repository.local.rodinnepasy;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranch;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranches;
import cz.syrerio.app.service.repository.local.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RodinnePasyBranchesDao_Impl implements RodinnePasyBranchesDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<RodinnePasyBranches> __insertAdapterOfRodinnePasyBranches;

  public RodinnePasyBranchesDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfRodinnePasyBranches = new EntityInsertAdapter<RodinnePasyBranches>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means that inserting a row that clashes on a unique key deletes the old row
        // first, so saving the same id again overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `rodinne_pasy_branches` (`id`,`branches`,`validTo`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final RodinnePasyBranches entity) {
        // Placeholders count from 1 in the column order above: id, branches, validTo. A null id is
        // written as SQL NULL.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        // The whole branch list lives in one text column, and a null from the converter is stored
        // as NULL.
        final String _tmp = Converters.stringFromRodinnePasyBranchList(entity.getBranches());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _tmp);
        }
        final Long _tmp_1 = Converters.fromDate(entity.getValidTo());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp_1);
        }
      }
    };
  }

  @Override
  public void insert(final RodinnePasyBranches rodinnePasyBranches) {
    // Runs on a writable connection inside a transaction, and the caller's thread blocks until the
    // row is written.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfRodinnePasyBranches.insert(_connection, rodinnePasyBranches);
      return null;
    });
  }

  @Override
  public RodinnePasyBranches get(final String regionId) {
    final String _sql = "SELECT * FROM rodinne_pasy_branches WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null regionId binds NULL, and "id = NULL" never matches in SQL, so get(null) finds no
        // row and returns null.
        if (regionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, regionId);
        }
        // Columns are found by name, so their order in the table does not matter, but a missing
        // one throws.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBranches = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "branches");
        final int _columnIndexOfValidTo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "validTo");
        final RodinnePasyBranches _result;
        // Only the first matching row is read.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final ArrayList<RodinnePasyBranch> _tmpBranches;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfBranches)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfBranches);
          }
          _tmpBranches = Converters.rodinnePasyBranchListFromString(_tmp);
          final Date _tmpValidTo;
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfValidTo)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfValidTo);
          }
          _tmpValidTo = Converters.toDate(_tmp_1);
          _result = new RodinnePasyBranches(_tmpId,_tmpBranches,_tmpValidTo);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // This sits in finally, so the statement is released even when a column lookup or a
        // converter throws.
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because Converters is used here only through static calls.
    return Collections.emptyList();
  }
}
