/*
 * Keeps RodinnePasyJmkBranches records in the rodinne_pasy_jmk_branches table, one row per text
 * id. The constructor prepares one insert adapter that every insert call shares. get reads a row
 * back by id, turns the stored branch text and validTo long back into objects, and gives null when
 * no row has that id.
 */
package cz.syrerio.app.service.repository.local.rodinnepasyjmk;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranch;
import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranches;
import cz.syrerio.app.service.repository.local.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RodinnePasyJmkBranchesDao_Impl implements RodinnePasyJmkBranchesDao {
  private final RoomDatabase __db;

  // The adapter is created once and reused, so the insert SQL and its bind order live in one
  // place.
  private final EntityInsertAdapter<RodinnePasyJmkBranches> __insertAdapterOfRodinnePasyJmkBranches;

  public RodinnePasyJmkBranchesDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfRodinnePasyJmkBranches = new EntityInsertAdapter<RodinnePasyJmkBranches>() {
      @Override
      @NonNull
      protected String createQuery() {
        // A row that collides on a unique key is removed and replaced, so a repeat insert with the
        // same id overwrites the earlier branches and validTo.
        return "INSERT OR REPLACE INTO `rodinne_pasy_jmk_branches` (`id`,`branches`,`validTo`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final RodinnePasyJmkBranches entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        // The branches are flattened to one text value, and when the converter yields null the
        // column gets NULL.
        final String _tmp = Converters.stringFromRodinnePasyJmkBranchList(entity.getBranches());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _tmp);
        }
        // validTo is stored as a long, and a null result from the converter leaves the column
        // NULL.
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
  public void insert(final RodinnePasyJmkBranches rodinnePasyJmkBranches) {
    // Runs on a writable connection in a transaction and blocks the calling thread until the
    // insert finishes.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfRodinnePasyJmkBranches.insert(_connection, rodinnePasyJmkBranches);
      return null;
    });
  }

  @Override
  public RodinnePasyJmkBranches get(final String regionId) {
    final String _sql = "SELECT * FROM rodinne_pasy_jmk_branches WHERE id = ?";
    // Runs read-only and outside a transaction, and the lambda's return value becomes the result
    // of get.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binding NULL for a null regionId matches nothing, because SQL never treats "id = NULL"
        // as true, so the method then returns null.
        if (regionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, regionId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBranches = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "branches");
        final int _columnIndexOfValidTo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "validTo");
        final RodinnePasyJmkBranches _result;
        // step() is called once, so at most one row is turned into an entity.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final ArrayList<RodinnePasyJmkBranch> _tmpBranches;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfBranches)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfBranches);
          }
          // A NULL column is passed on as null, and whatever the converter returns goes into the
          // entity unchanged.
          _tmpBranches = Converters.rodinnePasyJmkBranchListFromString(_tmp);
          final Date _tmpValidTo;
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfValidTo)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfValidTo);
          }
          _tmpValidTo = Converters.toDate(_tmp_1);
          _result = new RodinnePasyJmkBranches(_tmpId,_tmpBranches,_tmpValidTo);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // This sits in finally, so the prepared statement is closed both on return and on any
        // exception.
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
