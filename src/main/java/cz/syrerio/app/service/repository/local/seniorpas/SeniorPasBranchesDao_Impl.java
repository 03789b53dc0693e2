/*
 * Stores SeniorPasBranches in the senior_pas_branches table under an int id and reads them back by
 * that id. One shared insert adapter binds the id, the branch list as text and validTo as a long.
 * get turns the first matching row back into an entity, or returns null if there is none.
 */
package cz.syrerio.app.service.repository.local.seniorpas;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranch;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranches;
import cz.syrerio.app.service.repository.local.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SeniorPasBranchesDao_Impl implements SeniorPasBranchesDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<SeniorPasBranches> __insertAdapterOfSeniorPasBranches;

  public SeniorPasBranchesDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSeniorPasBranches = new EntityInsertAdapter<SeniorPasBranches>() {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a new row that conflicts on a unique key takes the old row's place, so
        // saving an id twice keeps only the latest.
        return "INSERT OR REPLACE INTO `senior_pas_branches` (`id`,`branches`,`validTo`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final SeniorPasBranches entity) {
        // The id is bound directly as a number, with no null branch, unlike the other two columns.
        statement.bindLong(1, entity.getId());
        final String _tmp = Converters.stringFromSeniorPasBranchList(entity.getBranches());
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
  public void insert(final SeniorPasBranches seniorPasBranches) {
    // Writes on a writable connection inside a transaction and blocks the caller until it
    // finishes.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfSeniorPasBranches.insert(_connection, seniorPasBranches);
      return null;
    });
  }

  @Override
  public SeniorPasBranches get(final int regionId) {
    final String _sql = "SELECT * FROM senior_pas_branches WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // regionId is an int, so there is no null case, and an id with no row simply leads to a
        // null result below.
        _stmt.bindLong(_argIndex, regionId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBranches = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "branches");
        final int _columnIndexOfValidTo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "validTo");
        final SeniorPasBranches _result;
        if (_stmt.step()) {
          final int _tmpId;
          // The id is stored as a SQLite integer and narrowed back to int for the entity's
          // constructor.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final ArrayList<SeniorPasBranch> _tmpBranches;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfBranches)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfBranches);
          }
          // A NULL branches column reaches the converter as null.
          _tmpBranches = Converters.seniorPasBranchListFromString(_tmp);
          final Date _tmpValidTo;
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfValidTo)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfValidTo);
          }
          _tmpValidTo = Converters.toDate(_tmp_1);
          _result = new SeniorPasBranches(_tmpId,_tmpBranches,_tmpValidTo);
        } else {
          // When no row has that id, the result is null rather than an empty entity.
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally frees the statement whether the read succeeds or throws.
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because Converters is only reached through static calls.
    return Collections.emptyList();
  }
}
