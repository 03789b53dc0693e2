/*
 * Persists SeniorPasIZSList entries in the senior_pas_izs table, keyed by an int id. insert uses a
 * single reused adapter to bind the id, the IZS list converted to text and validTo converted to a
 * long. get selects by id and, if a row exists, converts those columns back and builds the list
 * object; otherwise it returns null.
 */
package cz.syrerio.app.service.repository.local.seniorpas;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZS;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZSList;
import cz.syrerio.app.service.repository.local.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SeniorPasIZSDao_Impl implements SeniorPasIZSDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<SeniorPasIZSList> __insertAdapterOfSeniorPasIZSList;

  public SeniorPasIZSDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSeniorPasIZSList = new EntityInsertAdapter<SeniorPasIZSList>() {
      @Override
      @NonNull
      protected String createQuery() {
        // A conflict on a unique key replaces the old row, so inserting the same id again
        // overwrites its izs list and validTo.
        return "INSERT OR REPLACE INTO `senior_pas_izs` (`id`,`izs`,`validTo`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final SeniorPasIZSList entity) {
        statement.bindLong(1, entity.getId());
        // The IZS entries are held as one text value, and a null from the converter stores NULL.
        final String _tmp = Converters.stringFromSeniorPasIZSList(entity.getIzs());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _tmp);
        }
        // Dates go in as longs, and a null conversion result is written as NULL.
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
  public void insert(final SeniorPasIZSList seniorPasIZSList) {
    // Blocks the calling thread while it writes on a writable connection inside a transaction.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfSeniorPasIZSList.insert(_connection, seniorPasIZSList);
      return null;
    });
  }

  @Override
  public SeniorPasIZSList get(final int regionId) {
    final String _sql = "SELECT * FROM senior_pas_izs WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The int id has no null case, so the only empty outcome is a missing row.
        _stmt.bindLong(_argIndex, regionId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfIzs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "izs");
        final int _columnIndexOfValidTo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "validTo");
        final SeniorPasIZSList _result;
        // A single step() means only the first matching row is used.
        if (_stmt.step()) {
          final int _tmpId;
          // The integer column is read as a long and narrowed to int for the constructor.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final ArrayList<SeniorPasIZS> _tmpIzs;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfIzs)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfIzs);
          }
          _tmpIzs = Converters.seniorPasIZSListFromString(_tmp);
          final Date _tmpValidTo;
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfValidTo)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfValidTo);
          }
          // A NULL validTo is handed to toDate as null.
          _tmpValidTo = Converters.toDate(_tmp_1);
          _result = new SeniorPasIZSList(_tmpId,_tmpIzs,_tmpValidTo);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // The statement is released in finally, whether the read returns or throws.
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
